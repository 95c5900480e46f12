import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.net.URL;
import java.util.Locale;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.JToggleButton;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.filechooser.FileFilter;

public class KusGifViewer extends JFrame implements Runnable {
	private Image image;
	GifDecoder gifDecoder = new GifDecoder();
	JToggleButton buPause;
	JSlider fSchritt;
	JLabel frameAnzahl;
	int delay = 300;
	double alpha = 0.0;
	Thread morphThread;
	int gifZaehler = 0;
	int gifRundenZaehler = 1;
	boolean boolGifAnim = false;
	MyContentPane myContentPane;
	JMenuBar animGiVMB;

	public static void main(String[] args) {
		@SuppressWarnings("unused")
		KusGifViewer kusGifViewer = new KusGifViewer();
	}

	public KusGifViewer() {
		super("kusGifViewer 15/01");
		myContentPane = new MyContentPane();
		setContentPane(myContentPane);
		gifDecoder = new GifDecoder();
		morphThread = new Thread(this);
		animGiVMB = makeAnimGiVMB();
		setJMenuBar(animGiVMB);
		setDefaultCloseOperation(EXIT_ON_CLOSE);
		setLocationByPlatform(true); // Fensterposition bestimmt das Betriebssystem
		setSize(600, 300);
		setIconImage(new ImageIcon("Icons/ChemiseFavicon.png").getImage());
		setVisible(true);
	} // KusGifViewer-Konstruktor -Ende

	private JMenuBar makeAnimGiVMB() {
		JMenuBar jmb = new JMenuBar();
		// ##########################################
		URL urlIconOpen = null;
		try {
			urlIconOpen = getClass().getClassLoader().getResource("Icons/icon_Oeffnen.png");
		} catch (Exception e) {
			setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		}
		ImageIcon iconOpen = new ImageIcon(urlIconOpen);
		JButton buFileOpen;
		buFileOpen = new JButton(iconOpen);
		buFileOpen.setToolTipText("file open");
		buFileOpen.setPreferredSize(new Dimension(30, 15));
		buFileOpen.addActionListener(new KusGifViewerClosure(this));
		jmb.add(buFileOpen);
		// ##########################################
		URL urlIconDl = null;
		try {
			urlIconDl = getClass().getClassLoader().getResource("Icons/icon_Download.png");
		} catch (Exception e) {
			setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		}
		ImageIcon iconDl = new ImageIcon(urlIconDl);
		JButton buFileDl = new JButton(iconDl);
		buFileDl.setToolTipText("file download");
		buFileDl.setPreferredSize(new Dimension(30, 15));
		buFileDl.addActionListener(new KusGifViewerClosure2(this));
		jmb.add(buFileDl);
		double[] geschwArr = { 10, 8, 6, 5, 4.5, 4.0, 3.5, 3.0, 2.5, 2.0, 1.5, 1.0, 0.9, 0.8, 0.7, 0.6, 0.5, 0.4, 0.3, 0.2, 0.1,
				0.05, 0.02, 0.015, 0.010, 0.008, 0.007, 0.006, 0.005, 0.004 };
		final JSpinner spGeschw = new JSpinner(new SpinnerNumberModel(12, 1, 30, 1));
		spGeschw.setPreferredSize(new Dimension(50, 30));
		spGeschw.setToolTipText("pacing");
		spGeschw.setMaximumSize(new Dimension(50, 30));
		spGeschw.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent arg0) {
				int spinValue = (Integer) (spGeschw.getValue());
				double spinDouble = geschwArr[spinValue - 1];
				setGeschw(spinDouble);
			}
		});
		jmb.add(spGeschw);
		// ##########################################
		URL urlIconPause = null;
		try {
			urlIconPause = getClass().getClassLoader().getResource("Icons/icon_Break.png");
		} catch (Exception e) {
			setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		}
		ImageIcon iconPause = new ImageIcon(urlIconPause);
		buPause = new JToggleButton(iconPause);
		buPause.setToolTipText("break");
		buPause.setPreferredSize(new Dimension(30, 15));
		buPause.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (buPause.isSelected()) {
					morphThread.interrupt();
				} else {
					morphingEndPause();
				}
			}
		});
		jmb.add(buPause);

		// ##########################################
		URL urlIconStart = null;
		try {
			urlIconStart = getClass().getClassLoader().getResource("Icons/icon_Start.png");
		} catch (Exception e) {
			setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		}
		ImageIcon iconStart = new ImageIcon(urlIconStart);
		JToggleButton buStart = new JToggleButton(iconStart);
		buStart.setSelected(true);
		buStart.setToolTipText("forward");
		buStart.setPreferredSize(new Dimension(30, 15));
		buStart.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				laufrichtung = 1;
			}
		});
		jmb.add(buStart);
		// ##########################################
		URL urlIconReStart = null;
		try {
			urlIconReStart = getClass().getClassLoader().getResource("Icons/icon_ReStart.png");
		} catch (Exception e) {
			setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		}
		ImageIcon iconReStart = new ImageIcon(urlIconReStart);
		JToggleButton buReStart = new JToggleButton(iconReStart);
		buReStart.setToolTipText("backward");
		buReStart.setPreferredSize(new Dimension(30, 15));
		buReStart.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				laufrichtung = -1;
			}
		});
		ButtonGroup bu = new ButtonGroup();
		bu.add(buStart);
		bu.add(buReStart);
		jmb.add(buReStart);
		// ##########################################
		fSchritt = new JSlider(JSlider.HORIZONTAL, 0, 100) {
			public Dimension getPreferredSize() {
				return new Dimension(200, 15);
			}
		};
		fSchritt.setValue(0);
		ChangeListener fSchrittChangeListner = new FrameMorphChangeListener();
		fSchritt.addChangeListener(fSchrittChangeListner);
		jmb.add(fSchritt);
		// ##########################################
		String frameAnzahlBeschriftung = "   " + gifZaehler + "/" + (gifDecoder.getFrameCount() - 1) + "   ";
		frameAnzahl = new JLabel(frameAnzahlBeschriftung);
		jmb.add(frameAnzahl);
		// ##########################################
		URL urlIconResize = null;
		try {
			urlIconResize = getClass().getClassLoader().getResource("Icons/icon_Resize.png");
		} catch (Exception e) {
			setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		}
		ImageIcon iconResize = new ImageIcon(urlIconResize);
		JButton buResize = new JButton(iconResize);
		buResize.setToolTipText("resize");
		buResize.setPreferredSize(new Dimension(20, 15));
		buResize.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				resizeGV();
			}
		});
		jmb.add(buResize);
		// ##########################################
		return jmb;
	}

	private void resizeGV() {
		int menueHeight = animGiVMB.getHeight();
		int insTop = getInsets().top;
		int insBot = getInsets().bottom;
		int vertInset = insTop + insBot + menueHeight;
		int insLeft = getInsets().left;
		int insRigh = getInsets().right;
		int horInset = insLeft + insRigh;
		setSize(gifDecoder.getFrame(0).getWidth() + horInset, gifDecoder.getFrame(0).getHeight() + vertInset);
	}

	private void dateiOeffnen() {
		fehler = false;
		JFileChooser fc = new JFileChooser();
		fc.setDefaultLocale(Locale.ENGLISH);
		JFileChooser fileChOeffnen = new JFileChooser();
		fileChOeffnen.setCurrentDirectory(stammVerzeichnisGV);
		ChemWriteMorph_FileFilter m = new ChemWriteMorph_FileFilter("GIF Animation (*.gif)", new String[] { ".gif" });
		fileChOeffnen.addChoosableFileFilter(m);
		fileChOeffnen.setMultiSelectionEnabled(false); // nur ein File wird ausgewaehlt
		fileChOeffnen.setAcceptAllFileFilterUsed(false); // "Alle Dateien-Filter" rausnehmen
		fileChOeffnen.setFileFilter(m); // .gif ist eingestellt
		/*
		 * wenn "oeffnen" geklickt wurde generiere File mit Daten des ausgewaehlten Files
		 */
		int status = fileChOeffnen.showOpenDialog(null);
		if (status == JFileChooser.APPROVE_OPTION) {
			File file = fileChOeffnen.getSelectedFile();
			stammVerzeichnisGV = fileChOeffnen.getCurrentDirectory();
			gifDecoder = new GifDecoder();
			try {
				setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				try {
					FileInputStream is = new FileInputStream(file);
					gifDecoder.read(is);
					is.close();
				} catch (Exception ex) {
					setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
				}
				if (gifDecoder.getFrameCount() > 0 || gifDecoder.getFrameCount() == 0) {
					fSchritt.setMaximum(gifDecoder.getFrameCount() - 1);
					int menueHeight = animGiVMB.getHeight();
					int insTop = getInsets().top;
					int insBot = getInsets().bottom;
					int vertInset = insTop + insBot + menueHeight;
					int insLeft = getInsets().left;
					int insRigh = getInsets().right;
					int horInset = insLeft + insRigh;
					setSize(gifDecoder.getFrame(0).getWidth() + horInset, gifDecoder.getFrame(0).getHeight() + vertInset);
					morphThread = new Thread(this);
					morphThread.start();
					mbitemAnimGif_Action();
					buPause.setSelected(false);
					setTitle("kusGifViewer" + version + " - " + file.getName());
					setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
				}
			} catch (Error error) {
				fehler = true;
				setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
				setTitle("kusGifViewer");
				image = null;
				myContentPane.repaint();
			} catch (Exception errEx1) {
				setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			}
		}
	}

	private void setGeschw(double geschw) {
		this.geschw = geschw;
	}

	public double getGeschw() {
		return this.geschw;
	}

	public void run() {
		int i = 0;
		while (!morphThread.isInterrupted()) {
			if (boolGifAnim) {

				if (laufrichtung == 1) {
					if (gifZaehler < gifDecoder.getFrameCount()) {
						BufferedImage bufImg = null;
						try {
							bufImg = gifDecoder.getFrame(gifZaehler);
						} catch (Exception ex5) {
							System.out.println("Fehler 55");
							setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
						}
						delay = gifDecoder.getDelay(gifZaehler);
						gifZaehler++;
						image = bufImg;
						myContentPane.repaint();
					} else {
						if ((gifRundenZaehler < gifDecoder.getLoopCount()) || gifDecoder.getLoopCount() == 0) {
							gifRundenZaehler++;
							gifZaehler = 0;
						} else {
							boolGifAnim = false;
							gifZaehler = 0;
							gifRundenZaehler = 1;
							morphThread.interrupt();
						}
					}
				} else {
					if (gifZaehler > 0) {
						BufferedImage bufImg = null;
						try {
							bufImg = gifDecoder.getFrame(gifZaehler);
						} catch (Exception ex5) {
							System.out.println("Fehler 55");
							setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
						}
						delay = gifDecoder.getDelay(gifZaehler);
						gifZaehler--;
						image = bufImg;
						myContentPane.repaint();
					} else {
						if (gifRundenZaehler < gifDecoder.getLoopCount() || gifDecoder.getLoopCount() == 0) {
							gifRundenZaehler++;
							gifZaehler = gifDecoder.getFrameCount() - 1;
						} else {
							boolGifAnim = false;
							gifZaehler = gifDecoder.getFrameCount() - 1;
							gifRundenZaehler = 1;
							morphThread.interrupt();
						}
					}
				}
			}
			try {
				morphThread.sleep((int) (delay * getGeschw()));
			} catch (Exception ex5) {
				morphThread.interrupt();
			}
			try {
				fSchritt.setValue(gifZaehler);
				String frameAnzahlBeschriftung = "   " + gifZaehler + "/" + (gifDecoder.getFrameCount() - 1) + "   ";
				frameAnzahl.setText(frameAnzahlBeschriftung);
			} catch (Exception ex5) {
			}
		}
	}
	

	private void mbitemAnimGif_Action() {
		gifRundenZaehler = 1;
		gifZaehler = 0;
		boolGifAnim = true;
		morphingEndPause();
	}

	public void morphingEndPause() {
		if (!morphThread.isAlive()) {
			morphThread = new Thread(this);
			morphThread.start();
		}
	}

	public void groesseClick() {
		int beforeWidth = getWidth();
		int beforeHeight = getHeight();
		int animGiVMBheight = animGiVMB.getHeight();
		if (animGiVMB.isVisible() && !isUndecorated()) {
			animGiVMB.setVisible(false);
			setSize(beforeWidth, beforeHeight - animGiVMBheight);
		} else if (!animGiVMB.isVisible() && !isUndecorated()) {
			int insTop = getInsets().top;
			int insBot = getInsets().bottom;
			int vertInset = insTop + insBot;
			int insLeft = getInsets().left;
			int insRigh = getInsets().right;
			int horInset = insLeft + insRigh;
			setSize(beforeWidth - horInset, beforeHeight - vertInset);
			dispose();
			setUndecorated(true);
			setVisible(true);
		} else {
			dispose();
			setUndecorated(false);
			setVisible(true);
			animGiVMB.setVisible(true);
			resizeGV();
		}
	}

	static void access$000(KusGifViewer viewer) {
		viewer.dateiOeffnen();
	}

	private double geschw = 1.0;
	int laufrichtung = 1;
	String homeVerz = System.getProperty("user.dir") + "/examples";
	File stammVerzeichnisGV = new File(homeVerz);
	String version = " 15/01";
	String fehlermeldung = "unknown error, maybe file too large";
	boolean fehler = false;

	private class MyContentPane extends JPanel implements MouseListener {
		public MyContentPane() {
			this.addMouseListener(this);
		}

		public void mouseEntered(MouseEvent Me) {
		}

		public void mouseExited(MouseEvent Me) {
		}

		public void mousePressed(MouseEvent Me) {

		}

		public void mouseReleased(MouseEvent Me) {
		}

		public void mouseClicked(MouseEvent Me) {
			groesseClick();
		}

		protected void paintComponent(Graphics g) {
			super.paintComponent(g);
			if (fehler == true) {
				g.drawString(fehlermeldung, 10, 50);
			}
			if (image != null) {
				g.setColor(Color.WHITE);
				g.fillRect(0, 0, getWidth(), getHeight());
				g.drawImage(image, 0, 0, this);
			}
		}

	}

	private class FrameMorphChangeListener implements ChangeListener {
		public void stateChanged(ChangeEvent e) {
			JSlider fSchritt = (JSlider) (e.getSource());
			if (fSchritt.getValueIsAdjusting()) {
				try {
					morphThread.interrupt();
					gifZaehler = Integer.valueOf(fSchritt.getValue());
					buPause.setSelected(true);
					BufferedImage bufImg = null;
					try {
						bufImg = gifDecoder.getFrame(gifZaehler);
					} catch (Exception ex5) {
						System.out.println("Fehler 55");
						setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
					}
					delay = gifDecoder.getDelay(gifZaehler);
					image = bufImg;
					try {
						String frameAnzahlBeschriftung = "   " + gifZaehler + "/" + (gifDecoder.getFrameCount() - 1) + "   ";
						frameAnzahl.setText(frameAnzahlBeschriftung);
					} catch (Exception ex5) {
						System.out.println("Fehler 56");
						setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
					}
					myContentPane.repaint();
				} catch (Exception ex25) {
				}
			}
		}
	}// private class FrameMorphChangeListener

	private class ChemWriteMorph_FileFilter extends FileFilter {
		String description;
		String[] extensions;

		public ChemWriteMorph_FileFilter(String description, String extension) {
			this(description, new String[] { extension });
		}

		public ChemWriteMorph_FileFilter(String description, String[] extensions) {
			if (description == null) {
				this.description = extensions[0];
			} else {
				this.description = description;
			}
			this.extensions = (String[]) extensions.clone();
			toLower(this.extensions);
		}

		private void toLower(String array[]) {
			int i = 0;
			for (int n = array.length; i < n; i++) {
				array[i] = array[i].toLowerCase();
			}
		}

		public String getDescription() {
			return description;
		}

		public String toString() {
			return extensions[0];
		}

		public boolean accept(File file) {
			if (file.isDirectory()) {
				return true;
			}
			String path = file.getAbsolutePath().toLowerCase();
			int i = 0;
			for (int n = extensions.length; i < n; i++) {
				String extension = extensions[i];
				if ((file.getName().toLowerCase().endsWith(extension))) {
					return true;
				}
			}
			return false;
		}
	}
} // KusGifViewer-Ende
