/*
 * A Swing window plays an animated GIF, decoded by GifDecoder, one frame at a time on a background
 * thread, with a menu bar of controls for opening files, pacing, pausing, direction, frame seeking
 * and window size. Opening a file decodes every frame, resizes the window to the first frame and
 * starts a new playback thread. The thread and the Swing listeners share mutable fields without
 * locking: the frame index, round counter, delay, elapsed time, direction, current image and
 * pacing factor. Pausing interrupts the thread and resuming starts a fresh one, so each thread
 * runs the loop only until it is interrupted.
 */
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Desktop;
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
import java.net.URI;
import java.net.URL;
import java.util.Locale;

import com.madgag.gif.fmsware.GifDecoder;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.JToggleButton;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.filechooser.FileFilter;

public class KusGifViewer extends JFrame  implements Runnable{

	JToggleButton  buPause;
	MyContentPane myContentPane;
	private Image image; 
	JSlider fSchritt;
	JLabel frameAnzahl;
	boolean anzeigeFrames = true;
	
	/**
	 * Replaced by a new decoder on each file open, so a failed read never leaves frames from the
	 * previous file behind.
	 */
	GifDecoder gifDecoder = new GifDecoder();
	
	/**
	 * Milliseconds to sleep after showing the current frame, taken from the frame's GIF delay
	 * before pacing is applied.
	 */
	int delay = 300;
	/**
	 * Sum of all frame delays in milliseconds, recomputed after each successful file open; the
	 * time display uses it as the total.
	 */
	int gesamtzeit = 0;
	/**
	 * Elapsed playback time in milliseconds. It grows by each frame's delay going forward and
	 * shrinks by it going backward.
	 */
	int zeitZZt = 0;
	double alpha = 0.0;
	Thread morphThread;
	/**
	 * Index of the next frame to show. It runs from 0 to frame count minus one, and leaving that
	 * range ends the current round.
	 */
	int gifZaehler = 0;
	/**
	 * Round counter starting at 1, compared against the GIF's loop count to decide when playback
	 * stops.
	 */
	int gifRundenZaehler = 1;
	/**
	 * Only while this is true does the playback loop advance frames; otherwise it just sleeps and
	 * refreshes the slider and label.
	 */
	boolean boolGifAnim = false;
	JMenuBar animGiVMB;
	/**
	 * Pacing factor that multiplies every frame delay, so values above 1 slow playback and values
	 * below 1 speed it up.
	 */
	private double geschw =  1.0;
    /**
     * Direction of playback: 1 steps forward, -1 steps backward.
     */
    int laufrichtung = 1;
    
    String homeVerz = System.getProperty("user.dir")+"/examples";
	/**
	 * Starting folder for the open dialog, updated to the last folder the user browsed to.
	 */
	File stammVerzeichnisGV = new File(homeVerz);
	String version = " 15/01";
	String fehlermeldung = "unknown error, maybe file too large";
	/**
	 * Set when decoding fails; the content pane then draws the error text instead of a frame.
	 */
	boolean fehler = false;
	
    // Konstruktor
    public KusGifViewer(){	
        
    	super("kusGifViewer 15/01");
    	
        myContentPane = new MyContentPane();
        setContentPane(myContentPane);
        gifDecoder = new GifDecoder();
   
      	// The thread is created but not started, so the listeners' interrupt and isAlive calls
      	// have a non-null thread before any file is opened.
      	morphThread = new Thread(this);
    	
    	animGiVMB = makeAnimGiVMB();
    	setJMenuBar(animGiVMB);
    	setDefaultCloseOperation(EXIT_ON_CLOSE);
    	setLocationByPlatform(true);
    	this.setSize(600, 300);
    	setIconImage(new ImageIcon("Icons/ChemiseFavicon.png").getImage());
    	this.setVisible(true);
       
    }
	/**
	* Erstellt Frame.
	*/
	public static void main(String[] args) {

		new KusGifViewer();

	}

	private JMenuBar makeAnimGiVMB() {
		JMenuBar mb = new JMenuBar();	
		URL url = null;
		// Each icon is looked up through the class loader; a failed lookup only resets the cursor
		// and leaves the URL null.
		try {
			url = this.getClass().getClassLoader().getResource("Icons/icon_Oeffnen.png");
		} catch (Exception exc) {
			setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		}
		ImageIcon icon_oeffnen = new ImageIcon(url);
		JButton fileOpen = new JButton(icon_oeffnen);	
		fileOpen.setToolTipText("file open");
		fileOpen.setPreferredSize(new Dimension(30,15));
		fileOpen.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			// Stops playback before the dialog opens, and the pause button shows paused until a
			// file loads successfully.
			morphThread.interrupt();
			buPause.setSelected(true);
				dateiOeffnen();
			}
		});
		mb.add(fileOpen);
		URL url5 = null;
		 try {
			url5 = this.getClass().getClassLoader().getResource("Icons/icon_Download.png");
		} catch (Exception exc) {
			setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		}
		ImageIcon icon_download = new ImageIcon(url5);
		JButton fileDownload = new JButton(icon_download);
		fileDownload.setToolTipText("file download");
		fileDownload.setPreferredSize(new Dimension(30,15));
		fileDownload.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			try {
		    	Desktop.getDesktop().browse(new URI("http://www.viewer-downloads.example/download.php"));
		    }
		    catch (Exception exc) {
		    	setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		    	noConnection();
		    }
		}
		});

		mb.add(fileDownload);
					
		// Pacing table indexed by spinner value minus one, from slowest (10.0) to fastest. The
		// default spinner value 12 selects 1.0, which is normal speed.
		double[] geschwArr = {10.0,8.0,6.0,5.0,4.5,4.0,3.5,3.0,2.5,2.0,1.5,1.0,0.9,0.8,0.7,0.6,0.5,0.4,0.3,0.2,0.1,0.05,0.02,0.015,0.01,0.008,0.007,0.006,0.005,0.004};
		SpinnerNumberModel model = new SpinnerNumberModel(12, 1, 30, 1);
		JSpinner spGeschw = new JSpinner(model);
		spGeschw.setPreferredSize(new Dimension(50, 30));
		spGeschw.setToolTipText("pacing");
		spGeschw.setMaximumSize(new Dimension(50, 30));
		spGeschw.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent event) {
			// The model limits the spinner to 1..30, which matches the 30 table entries, so Ind-1
			// always stays in range. Example: 1 gives 10.0, so a 100 ms frame sleeps 1000 ms.
			int Ind = (Integer)spGeschw.getValue();
            double n = geschwArr[Ind-1];
            setGeschw(n);
            
            if(!anzeigeFrames){
              // In time mode the label shows elapsed and total seconds scaled by pacing. Example:
              // zeitZZt 2500 with pacing 2.0 shows 5.
              String text = "   " + Math.round(zeitZZt/1000.0*getGeschw()) + "/"  + Math.round(gesamtzeit/1000.0*getGeschw()) + "   ";
              frameAnzahl.setText(text);

           } 
            }
		});
		mb.add(spGeschw);
		
		URL url13 = null;
		try {
			url13 = this.getClass().getClassLoader().getResource("Icons/icon_Break.png");
		} catch (Exception exc) {
			setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		}
		ImageIcon icon_break = new ImageIcon(url13);
		buPause = new JToggleButton(icon_break);
		buPause.setToolTipText("break");	
		buPause.setPreferredSize(new Dimension(30,15));
		buPause.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Selecting the toggle interrupts the playback thread to pause it; deselecting it
				// starts a new thread if the old one has stopped.
				if (buPause.isSelected()) {					
					morphThread.interrupt();
				}
				else {
					morphingEndPause();
				}
			}
			});
		mb.add(buPause);

		URL url14 = null;
		try {
			url14 = this.getClass().getClassLoader().getResource("Icons/icon_Start.png");
		} catch (Exception exc) {
			setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		}
		ImageIcon icon_start = new ImageIcon(url14);
		JToggleButton vorLauf = new JToggleButton(icon_start);
		vorLauf.setSelected(true);		
		vorLauf.setToolTipText("forward");	
		vorLauf.setPreferredSize(new Dimension(30,15));
		vorLauf.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				laufrichtung = 1;
			}
		});	
		mb.add(vorLauf);
		
		URL url15 = null;
		try {
			url15 = this.getClass().getClassLoader().getResource("Icons/icon_ReStart.png");
		} catch (Exception exc) {
			setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		}
		ImageIcon icon_restart = new ImageIcon(url15);
		JToggleButton reLauf = new JToggleButton(icon_restart);
		reLauf.setToolTipText("backward");	
		reLauf.setPreferredSize(new Dimension(30,15));
		reLauf.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				laufrichtung = -1;
			}
		});
		// The group keeps the forward and backward toggles mutually exclusive, so exactly one
		// direction button stays selected.
		ButtonGroup radioGroup = new ButtonGroup();
	    radioGroup.add(vorLauf);
	    radioGroup.add(reLauf);
		mb.add(reLauf);
			
		// The slider range is reset to 0..frame count minus one when a file opens; the playback
		// loop moves the knob to the current frame index.
		fSchritt = new JSlider(0, 100){
			public Dimension getPreferredSize() {
				return new Dimension(200, 15);
			}
		};					
		  
		fSchritt.setValue(0);
	     FrameMorphChangeListener sliderListener = new FrameMorphChangeListener();
	     fSchritt.addChangeListener(sliderListener);
		mb.add(fSchritt);
		
		frameAnzahl = new JLabel("   0/0   ");
		mb.add(frameAnzahl);
		
		URL url17 = null;
		try {
			url17 = this.getClass().getClassLoader().getResource("Icons/icon_Frame.png");
		} catch (Exception exc) {
			setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		}
		ImageIcon icon_frames = new ImageIcon(url17);
		
		URL url18 = null;
		try {
			url18 = this.getClass().getClassLoader().getResource("Icons/icon_Clock.png");
		} catch (Exception exc) {
			setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		}
		ImageIcon icon_clock = new ImageIcon(url18);
		
		final JToggleButton buAnzeige = new JToggleButton(icon_frames);
		buAnzeige.setSelectedIcon(icon_clock);
		buAnzeige.setToolTipText("display: frames / time (sec.)");	
		buAnzeige.setPreferredSize(new Dimension(30,15));
		// Switches the label between frame numbers and seconds; the next slider drag, spinner
		// change or playback step redraws it in the new mode.
		buAnzeige.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (buAnzeige.isSelected()) {
					 anzeigeFrames = false;
				}
				else {
					anzeigeFrames = true;
				}
			}
			});
		mb.add(buAnzeige);
		
		URL url23 = null;
		try {
			url23 = this.getClass().getClassLoader().getResource("Icons/icon_Resize.png");
		} catch (Exception exc) {
			setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		}
		ImageIcon icon_resize = new ImageIcon(url23);
		JButton resize = new JButton(icon_resize);
		resize.setToolTipText("resize");
		resize.setPreferredSize(new Dimension(20,15));
		resize.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			resizeGV();
			}
		});
		mb.add(resize);
		
	return mb;
		
	}

	private void noConnection() {
        JOptionPane.showMessageDialog(null,"No Internet connection",
            "ATTENTION",  JOptionPane.INFORMATION_MESSAGE);
	 }	
	private void resizeGV() {
		
		//vor Resize
		int mh = animGiVMB.getHeight();
		int insY = this.getInsets().top + this.getInsets().bottom;
		int h = insY + mh;
		int insX =  this.getInsets().left + this.getInsets().right;
		
	// Does nothing until a GIF with at least one frame is loaded. The window size is the first
	// frame plus the frame insets and the menu bar height.
	if (gifDecoder.getFrameCount() > 0)
	this.setSize(gifDecoder.getFrame(0).getWidth() + insX,  gifDecoder.getFrame(0).getHeight() + h);
		
	}
	
	/**
	 * Runs on the event thread after playback has been interrupted, and replaces the decoder,
	 * window size, slider range, counters and playback thread for the chosen file.
	 */
	private void dateiOeffnen() {
		
		File qFile;
		fehler = false;
		JFileChooser.setDefaultLocale(Locale.ENGLISH);	
		JFileChooser chooser1 = new JFileChooser();
		chooser1.setCurrentDirectory(stammVerzeichnisGV);
		ChemWriteMorph_FileFilter filterGIF = new ChemWriteMorph_FileFilter("GIF Animation (*.gif)", new String[]{".gif"});
		chooser1.addChoosableFileFilter(filterGIF);
		chooser1.setMultiSelectionEnabled(false);
		chooser1.setAcceptAllFileFilterUsed(false);
		chooser1.setFileFilter(filterGIF);
		int i = chooser1.showOpenDialog(null);		
		  
		if (i == JFileChooser.APPROVE_OPTION) {
				
				qFile = chooser1.getSelectedFile();
				stammVerzeichnisGV = chooser1.getCurrentDirectory();
	
				gifDecoder = new GifDecoder();
				try {
					try{									
						setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
						try {
							FileInputStream qis = new FileInputStream(qFile); 
							gifDecoder.read(qis);
							qis.close();
						} catch (Exception e) {
							setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
							// Read failures are rethrown as an Error so the catch block below can
							// set the error flag and clear the shown image.
							throw new Error(e);
						} 
							// A decode that yields no frames leaves the window, slider and paused
							// state unchanged.
							if (gifDecoder.getFrameCount() > 0) {
							int mh = animGiVMB.getHeight();
							int insY = this.getInsets().top + this.getInsets().bottom;
							int h = insY + mh;
							int insX =  this.getInsets().left + this.getInsets().right;
							
							fSchritt.setMaximum(gifDecoder.getFrameCount()-1);	
							
							this.setSize(gifDecoder.getFrame(0).getWidth() + insX,  gifDecoder.getFrame(0).getHeight() + h);
								
							// This thread is already alive when mbitemAnimGif_Action runs, so
							// morphingEndPause does not start a second one.
							morphThread = new Thread(this);
							morphThread.start();
							mbitemAnimGif_Action();
							buPause.setSelected(false);	
							setTitle("kusGifViewer"+ version + " - " + qFile.getName());
							// Total playback time is the sum of the per-frame delays. Example:
							// delays 100, 200 and 300 give 600 ms.
							gesamtzeit = 0;
							 int framesAnzST = gifDecoder.getFrameCount();
							for (int t = 0; t < framesAnzST; t++) {
								 int d = gifDecoder.getDelay(t);
								 gesamtzeit = gesamtzeit + d;	
							}
							zeitZZt = 0; 
								
							setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
								
							}
							else {
								setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
							}
						}catch(Error e) {
							fehler = true;
							setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
							setTitle("kusGifViewer");
							image = null;
							myContentPane.repaint();
						}
					}catch(Exception e) {
						setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
					}
			}
		}
		
	private void setGeschw(double g) {
		
		geschw = g;
		
	}
	public double getGeschw() {
	
		return geschw;
	}
	
	/**
	 * Playback loop of one thread. Each pass shows a frame if playing, sleeps the paced delay,
	 * then moves the slider and updates the label, until the thread is interrupted.
	 */
	public void run() {
	
		while ( !Thread.currentThread().isInterrupted() ) {
			
					if (boolGifAnim == true) {
						
						if (laufrichtung == 1) {
						
						// Forward step: fetch the frame, store its delay for the sleep below,
						// advance the index and repaint. If fetching fails, image becomes null and
						// nothing is drawn.
						if (gifZaehler >= 0 && gifZaehler < gifDecoder.getFrameCount()) {
							
							BufferedImage bufi = null;
					    	try {
					    		bufi = gifDecoder.getFrame(gifZaehler);
					    			    		}
					    		
					    	catch (Exception e) {
					    		System.out.println("Fehler 55");
					    		setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
					    	}
					    			delay = gifDecoder.getDelay(gifZaehler);									
					    			gifZaehler++;
					    			this.image = bufi;
					    			myContentPane.repaint();
						
						}     
						else {
							// A loop count of 0 means the GIF repeats forever. Otherwise playback
							// stops once that many rounds have run, resets to the start and
							// interrupts this thread to end the loop.
							if (gifRundenZaehler >= gifDecoder.getLoopCount()  && gifDecoder.getLoopCount() != 0) {
								 boolGifAnim = false;
								 gifZaehler = 0;
								 gifRundenZaehler = 1;
								 zeitZZt = 0;
								 Thread.currentThread().interrupt();
							}
							else {
								gifRundenZaehler++;
								gifZaehler = 0;
								zeitZZt = 0;
								// A zero delay makes the wrap to a new round take no sleep.
								delay = 0;
							}
							 								 
						}
					}
						else {
							//rückwärts
							if (gifZaehler >= 0 && gifZaehler < gifDecoder.getFrameCount()) {
								
								BufferedImage bufi = null;
								try {
									bufi = gifDecoder.getFrame(gifZaehler);
								}
									
								catch (Exception e) {
									System.out.println("Fehler 55");
									setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
								}
								delay = gifDecoder.getDelay(gifZaehler);
				    			gifZaehler--;
				    			this.image = bufi;
				    			myContentPane.repaint();
							}
							else {
								// Backward end: the index has dropped below 0. Stopping or
								// starting a new round puts it back on the last frame and sets
								// elapsed time to the full total.
								if (gifRundenZaehler >= gifDecoder.getLoopCount()  && gifDecoder.getLoopCount() != 0) {
									boolGifAnim = false;
									gifZaehler = gifDecoder.getFrameCount()-1;
									gifRundenZaehler = 1;
									 zeitZZt = gesamtzeit;
									
									Thread.currentThread().interrupt();								
								}
								else {
									gifRundenZaehler++;
									gifZaehler = gifDecoder.getFrameCount()-1;		
									 zeitZZt = gesamtzeit;
									delay = 0;
								
								}
								
							}
						}
				   }
			//Frame-Verzögerung in Millisek., mit geschw skaliert
			try {
							
				// Example: a delay of 100 ms with pacing 0.5 sleeps 50 ms.
				Thread.sleep((int) (delay * getGeschw()));
			}
			catch (Exception e ) {
				// An interrupted sleep clears the thread's interrupt flag, so setting it again
				// here is what makes the while condition end the loop on pause.
				Thread.currentThread().interrupt();	
			}
			
			//SliderPos setzen
			try{
			
				// Calling setValue from code does not mark the slider as adjusting, so
				// FrameMorphChangeListener ignores these updates.
				fSchritt.setValue(gifZaehler);	
				
				  if(anzeigeFrames==true){
	            	 		String text = "   " + (gifZaehler+1) + "/" + gifDecoder.getFrameCount() + "   ";
	            		
	            			int d = gifDecoder.getDelay(gifZaehler);
	            			// Elapsed time is updated in both display modes, so switching to time
	            			// mode shows a current value.
	            			zeitZZt  = zeitZZt + d*laufrichtung;
	            			
	            	 		frameAnzahl.setText(text);
				        }
				        else{
				      
				           //zeit hochzählen
				            int d = gifDecoder.getDelay(gifZaehler);
				            zeitZZt  = zeitZZt + d*laufrichtung;
				           // Any exception from the slider, delay lookup or label update is
				           // swallowed, so the loop goes on.
				           String text = "   " + Math.round(zeitZZt/1000.0*getGeschw()) + "/"  + Math.round(gesamtzeit/1000.0*getGeschw()) + "   ";
				          frameAnzahl.setText(text);
				         }
			}
			catch (Exception e) {
				}
		}
	}
		
	/*  Startet die Animation vom ersten Frame an.
	 */
	private void mbitemAnimGif_Action() {
		
		// Restarts playback from frame 0 in round 1 with zero elapsed time, then makes sure a
		// playback thread is running.
		gifRundenZaehler = 1;
		gifZaehler = 0;
		zeitZZt = 0;
		boolGifAnim = true;
		morphingEndPause();
	}
	
	/* Startet den Animations-Thread neu, falls er nicht läuft.
	 */
	public void morphingEndPause() {
		// An interrupted or finished thread is replaced, because a thread cannot be started again
		// once it has ended.
		if ( ! morphThread.isAlive() || morphThread.isInterrupted() ) {

				morphThread = new Thread(this);
			
				morphThread.start();	
			
		}
	}

	 /**
	  * Dialog filter that shows directories and files whose names end with one of the given
	  * extensions, ignoring case.
	  */
	 private class ChemWriteMorph_FileFilter extends FileFilter {

		  String description;
		  String[] extensions;

		  public ChemWriteMorph_FileFilter(String description, String extension) {
		    this( description, new String[]{extension} );
		   
		  }
		  public ChemWriteMorph_FileFilter(String description, String[] extensions) {

		    // With a null description, the first extension is used as the label.
		    if (description == null) 
		      this.description = extensions[0];		    
		    else 
		      this.description = description;
		    // Lowercases a copy of the extensions, so the caller's array is left unchanged and
		    // accept can compare against a lowercased file name. Example: "Anim.GIF" matches
		    // ".gif".
		    this.extensions = extensions.clone();
		    toLower( this.extensions );
		  }
		  private void toLower(String[] array) {
		    int length = array.length;
				for (int i = 0; i < length; i++) {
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

		    // Directories are always accepted so the user can browse into them.
		    if (file.isDirectory()) 
		      return true;		    
				int length = extensions.length;
				for (int i = 0; i < length; i++) {
				    String extension = extensions[i];
						if (file.getName().toLowerCase().endsWith(extension)) {
						    return true;
								}
				}
				return false;
				
		  }
	 }
	 
		/*
		 * zur Frameweisen Veränderung durch klicken in der Sliderleiste
		 */
		
		private class FrameMorphChangeListener implements ChangeListener {
			public void stateChanged(ChangeEvent e) {
				// Reacts only while the user drags or clicks the slider, which pauses playback and
				// shows the chosen frame directly.
				if (((JSlider)e.getSource()).getValueIsAdjusting()) {
				try	{
					 	morphThread.interrupt();

						// The slider range is 0..frame count minus one, so its value is a valid
						// frame index once a file is loaded.
						gifZaehler = fSchritt.getValue();
						buPause.setSelected(true);
		    					    		
		    			BufferedImage bufi = null;
		    			try {
		    				bufi = gifDecoder.getFrame(gifZaehler);
		    			}
		    				
		    			catch (Exception exp) {
		    				System.out.println("Fehler 55");
		    				setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		    			}
			    		delay = gifDecoder.getDelay(gifZaehler);							
			    			
			    			image = bufi;
			try {
			if(anzeigeFrames==true){
				 String text = "   " + (gifZaehler+1) + "/" + gifDecoder.getFrameCount() + "   ";
				 frameAnzahl.setText(text);
			}
			else{
				
				//zeit vor gifZaehler zählen
				zeitZZt = 0;
				// Elapsed time is the sum of the delays before the selected frame. Example: delays
				// 100, 200 and 300 at index 2 give 300 ms.
				for (int i = 0; i < gifZaehler; i++) {
					int d = gifDecoder.getDelay(i);
					zeitZZt  = zeitZZt + d;		
					
				}
				String text = "   " + Math.round(zeitZZt/1000.0*getGeschw()) + "/"  + Math.round(gesamtzeit/1000.0*getGeschw()) + "   ";
				 frameAnzahl.setText(text);
			}
		}
			catch (Exception e2 ) {
				
				System.out.println("Fehler 56");
				setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
				}	
					myContentPane.repaint();
		}
				
		catch (Exception e5 ) {
		}		
			}	
		}
		}
		
		/**
		 * Content pane that draws the current frame scaled to fit and forwards any mouse click to
		 * the window-mode cycle.
		 */
		private class MyContentPane extends JPanel implements MouseListener  {
			public MyContentPane() {
				addMouseListener(this);}	
			public void mouseEntered( MouseEvent e){}
			public void mouseExited( MouseEvent e){}
			public void mousePressed( MouseEvent e){}
			public void mouseReleased( MouseEvent e){}
			public void mouseClicked( MouseEvent e){
				groesseClick();
			}

			protected void paintComponent(Graphics g) {
				super.paintComponent(g);
				// The error text is drawn first; with image cleared on failure, it is the only
				// content shown.
				if (fehler) {
					g.drawString(fehlermeldung, 10, 50);
				}
				if (image != null) {
				double seitenverhaeltnisBild = 1.0;
				double seitenverhaeltnisFenster = 1.0;
				try {
					seitenverhaeltnisBild = (double)image.getWidth(null) / image.getHeight(null);
					seitenverhaeltnisFenster = (double)getWidth() / getHeight();
				}
				catch (Exception e) { }
				
				try {	
					g.setColor(Color.WHITE);		
					g.fillRect(0, 0, getWidth(), getHeight());
					// Integer percentages of height over width and width over height, used to
					// scale the image to the pane size.
					int proz = 100 * image.getHeight(null) / image.getWidth(null);
					int prox = 100 *  image.getWidth(null) / image.getHeight(null);
					
					int x = 0;
					int y = 0; 
					// A pane relatively narrower than the image fits its width, and any other pane
					// fits its height. Example: a 200x100 image in a 300x300 pane is drawn
					// 300x150.
					if (seitenverhaeltnisFenster < seitenverhaeltnisBild) {
						x = getWidth();
						y = getWidth() * proz / 100;
					}
					else {
						x = getHeight() * prox / 100;
						y = getHeight();
					}
					// Centers the scaled image. In the 300x150 example, xt is 0 and yt is 75.
					int xt = (getWidth() - x) / 2;
					int yt = (getHeight() - y) / 2;
					g.drawImage(image.getScaledInstance(x, y, Image.SCALE_SMOOTH), xt, yt, this);
				}
				catch (Exception e) { }	
		}
		}	
	}
		
	/**
	 * Each click moves to the next of three window states: decorated with the menu, decorated
	 * without the menu, then undecorated; the next click goes back to the first.
	 */
	public void groesseClick() {
		int fw = this.getWidth();
		int fh = this.getHeight();
		int mh = animGiVMB.getHeight();
		
		// Hiding the menu bar shrinks the window by its height, so the frame area keeps its size.
		if (animGiVMB.isVisible() && !this.isUndecorated()) {
			animGiVMB.setVisible(false);
			this.setSize(fw, fh - mh);
			
		}
		else if (!animGiVMB.isVisible() && !this.isUndecorated()) {
			int insY = this.getInsets().top + this.getInsets().bottom;
			int insX =  this.getInsets().left + this.getInsets().right;
			this.setSize(fw - insX, fh - insY);
			// setUndecorated works only on a frame that is not displayable, so the frame is
			// disposed first and shown again afterward.
			this.dispose();
			this.setUndecorated(true);
			this.setVisible(true);
		
		}
		else {
		
			this.dispose();
			this.setUndecorated(false);
			this.setVisible(true);
			animGiVMB.setVisible(true);
			// Restoring decorations and the menu bar resizes the window to the first frame again,
			// if one is loaded.
			resizeGV();
		}
		
	}
	}
