/*
 * Exercises KusGifViewer end to end through its real window. Each test opens the viewer with
 * starte(), writes solid-colour GIFs with gif(), and loads them through the real chooser via
 * oeffneChooser() and waehle(). It then judges playback by sampling the centre pixel with farbe()
 * and farbFolge(). Toolbar controls are located by tool tip through steuerung() and finde(). The
 * fields v, robot and ausnahmen are shared by the helpers, and warte() polls every asynchronous
 * condition for at most 15 seconds.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Robot;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JSpinner;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.madgag.gif.fmsware.AnimatedGifEncoder;

/* Drives the real window under Xvfb: toolbar controls by their tool tips, the real file chooser,
 * and the shown frame by the colour of a pixel of the window. */
public class KusGifViewerTest {

	/**
	 * Each test gets a fresh directory, removed afterwards; all generated and broken GIF files are
	 * written here.
	 */
	@Rule
	public TemporaryFolder ordner = new TemporaryFolder();

	/**
	 * Null until starte() or the main() test assigns it, which nachher() checks before touching
	 * the viewer.
	 */
	KusGifViewer v;
	Robot robot;
	/**
	 * Only the cancel-and-bad-file test asserts that this list is empty.
	 */
	final List<Throwable> ausnahmen = new ArrayList<>();

	@Before
	public void vorher() throws Exception {
		robot = new Robot();
		// The default handler receives exceptions that escape any thread without a handler of its
		// own, so they are recorded here rather than lost in the log.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> ausnahmen.add(e));
	}

	@After
	public void nachher() throws Exception {
		if (v != null) {
			v.morphThread.interrupt();
		}
		// Disposal runs on the event thread and is awaited, so viewer frames and any open chooser
		// dialog are gone before the next test starts.
		SwingUtilities.invokeAndWait(() -> {
			for (Window w : Window.getWindows()) {
				if (w.isShowing()) {
					w.dispose();
				}
			}
		});
	}

	// Job 1
	@Test
	public void startOeffnetFensterMitWerkzeugleiste() throws Exception {
		// main() returns no reference, so the frame is found afterwards among all frames; if
		// several showing viewers exist, the last one listed is kept.
		SwingUtilities.invokeAndWait(() -> KusGifViewer.main(new String[0]));
		for (Frame f : Frame.getFrames()) {
			if (f instanceof KusGifViewer && f.isShowing()) {
				v = (KusGifViewer) f;
			}
		}
		assertEquals("kusGifViewer 15/01", v.getTitle());
		assertEquals(new Dimension(600, 300), v.getSize());
		for (String tip : new String[] { "file open", "file download", "pacing", "break", "forward", "backward",
				"display: frames / time (sec.)", "resize" }) {
			assertNotNull(tip, steuerung(tip));
		}
		// Slider and label must be direct children of the toolbar, not of a nested panel.
		assertTrue(v.fSchritt.getParent() == v.animGiVMB && v.frameAnzahl.getParent() == v.animGiVMB);
	}

	// Job 2
	@Test
	public void oeffnenZeigtUndSpieltGif() throws Exception {
		File gif = gif("bunt.gif", 0, 400, Color.RED, Color.GREEN, Color.BLUE);
		starte();
		JFileChooser chooser = oeffneChooser();
		// Both sides are made absolute, so a relative and an absolute path to the same "examples"
		// folder compare equal.
		assertEquals(new File("examples").getAbsoluteFile(), chooser.getCurrentDirectory().getAbsoluteFile());
		assertFalse(chooser.isAcceptAllFileFilterUsed());
		assertTrue(chooser.getFileFilter().accept(gif));
		assertFalse(chooser.getFileFilter().accept(new File("bild.png")));
		waehle(chooser, gif);
		assertEquals("kusGifViewer 15/01 - bunt.gif", v.getTitle());
		// Three frames give slider indices 0 to 2.
		assertEquals(2, v.fSchritt.getMaximum());
		// The condition is never true, so sampling runs the full second; at 400 ms per frame that
		// covers red, then green, then the start of blue.
		String folge = farbFolge(() -> false, 1000);
		assertTrue(folge, folge.startsWith("RG"));
		// The content pane must take the GIF's 120x80 size, not keep the 600x300 window size.
		assertEquals(new Dimension(120, 80), v.getContentPane().getSize());
		String text = v.frameAnzahl.getText();
		// The label is captured first, and the test waits until it changes, which shows that the
		// count advances during play.
		warte(() -> !v.frameAnzahl.getText().equals(text));
		assertTrue(v.frameAnzahl.getText().matches(" +\\d/3 +"));
	}

	@Test
	public void abbrechenOderKeinGifLaesstFensterWieEsWar() throws Exception {
		starte();
		Dimension groesse = v.getSize();
		JFileChooser chooser = oeffneChooser();
		SwingUtilities.invokeAndWait(chooser::cancelSelection);
		// The empty task runs after everything already queued on the event thread, so the viewer's
		// reaction to the closed dialog is finished before the asserts.
		SwingUtilities.invokeAndWait(() -> { });
		assertEquals("kusGifViewer 15/01", v.getTitle());
		// The name passes the .gif filter, but the content cannot be decoded, so title and size
		// must stay unchanged and no exception may escape.
		File keinGif = ordner.newFile("text.gif");
		Files.write(keinGif.toPath(), "kein Bild".getBytes());
		waehle(oeffneChooser(), keinGif);
		assertEquals("kusGifViewer 15/01", v.getTitle());
		assertEquals(groesse, v.getSize());
		assertTrue(ausnahmen.toString(), ausnahmen.isEmpty());
	}

	// Job 3
	@Test
	public void spieltFramesInDerSchleifenZahlUndHaeltDann() throws Exception {
		starte();
		waehle(oeffneChooser(), gif("zweimal.gif", 2, 250, Color.RED, Color.GREEN, Color.BLUE));
		// Sampling stops when the animation thread ends; a repeat count of 2 must yield exactly
		// two passes and leave blue on screen.
		String folge = farbFolge(() -> !v.morphThread.isAlive(), 15000);
		assertEquals("RGBRGB", folge);
		assertEquals('B', farbe());

		waehle(oeffneChooser(), gif("immer.gif", 0, 400, Color.RED, Color.GREEN, Color.BLUE));
		warte(() -> farbe() == 'G');
		warte(() -> farbe() == 'B');
		long blau = System.currentTimeMillis();
		warte(() -> farbe() == 'R');
		// With 400 ms per frame, red must follow blue within 600 ms, so the last frame is not held
		// longer than its own delay.
		assertTrue("the last frame keeps its own delay", System.currentTimeMillis() - blau < 600);
		warte(() -> v.gifRundenZaehler > 3);
		assertTrue(v.morphThread.isAlive());
	}

	// Job 4
	@Test
	public void tempoBeschleunigt() throws Exception {
		starte();
		waehle(oeffneChooser(), gif("langsam.gif", 0, 3000, Color.RED, Color.GREEN, Color.BLUE));
		warte(() -> farbe() == 'R');
		Thread.sleep(1000);
		assertEquals('R', farbe());
		// At the original 3000 ms per frame, three passes would take 27 seconds, longer than
		// warte() allows, so this wait passes only if pacing 30 speeds playback up.
		SwingUtilities.invokeAndWait(() -> ((JSpinner) steuerung("pacing")).setValue(30));
		warte(() -> v.gifRundenZaehler >= 3);
	}

	// Job 5
	@Test
	public void pauseHaeltFrameUndGehtWeiter() throws Exception {
		starte();
		waehle(oeffneChooser(), gif("pause.gif", 0, 200, Color.RED, Color.GREEN, Color.BLUE));
		warte(() -> farbe() == 'G');
		klicke("break");
		warte(() -> !v.morphThread.isAlive());
		char angehalten = farbe();
		// 800 ms spans four 200 ms frames, so any frame change during the pause would be seen.
		Thread.sleep(800);
		assertEquals(angehalten, farbe());
		klicke("break");
		warte(() -> farbe() != angehalten);
	}

	// Job 6
	@Test
	public void rueckwaertsUndVorwaertsZeigenAlleFrames() throws Exception {
		starte();
		waehle(oeffneChooser(), gif("richtung.gif", 0, 250, Color.RED, Color.GREEN, Color.BLUE));
		warte(() -> farbe() == 'G');
		klicke("backward");
		String rueck = farbFolge(() -> false, 3000);
		// The first letter is dropped because it may be the frame shown at the switch; every
		// remaining pair must be RB, BG or GR.
		assertTrue(rueck, folgtAufeinander(rueck.substring(1), "RBGR") && rueck.contains("R"));
		klicke("forward");
		String vor = farbFolge(() -> false, 3000);
		assertTrue(vor, folgtAufeinander(vor.substring(1), "RGBR"));
	}

	@Test
	public void richtungswechselAmRundenendeSpieltWeiter() throws Exception {
		starte();
		waehle(oeffneChooser(), gif("ende.gif", 0, 300, Color.RED, Color.GREEN, Color.BLUE));
		SwingUtilities.invokeAndWait(() -> {
			// 3 here and -1 below lie outside the slider range 0 to 2 for three frames; after the
			// direction change, playback must go on rather than stop.
			v.gifZaehler = 3;
			knopf("backward").doClick();
		});
		String rueck = farbFolge(() -> false, 1500);
		assertTrue(rueck, v.morphThread.isAlive() && rueck.contains("BG"));
		SwingUtilities.invokeAndWait(() -> {
			v.gifZaehler = -1;
			knopf("forward").doClick();
		});
		String vor = farbFolge(() -> false, 1500);
		assertTrue(vor, v.morphThread.isAlive() && vor.contains("RG"));
	}

	// Job 7 and the time display of the label
	@Test
	public void schiebereglerPausiertUndZeigtFrame() throws Exception {
		starte();
		waehle(oeffneChooser(), gif("regler.gif", 0, 2000, Color.RED, Color.GREEN, Color.BLUE));
		SwingUtilities.invokeAndWait(() -> {
			// Marking the value as adjusting imitates a drag, which must pause playback and select
			// the break button.
			v.fSchritt.setValueIsAdjusting(true);
			v.fSchritt.setValue(1);
		});
		warte(() -> !v.morphThread.isAlive());
		SwingUtilities.invokeAndWait(() -> v.fSchritt.setValue(2));
		assertTrue(knopf("break").isSelected());
		// Index 2 is shown one-based as 3 of 3, padded with three spaces on each side.
		assertEquals("   3/3   ", v.frameAnzahl.getText());
		warte(() -> farbe() == 'B');

		klicke("display: frames / time (sec.)");
		SwingUtilities.invokeAndWait(() -> v.fSchritt.setValue(1));
		// In time mode, three 2000 ms frames total 6 seconds, and index 1 shows 2, the second
		// after one 2-second frame.
		assertEquals("   2/6   ", v.frameAnzahl.getText());
	}

	// Job 8 and job 4's refresh of the time display
	@Test
	public void anzeigeZeigtSekunden() throws Exception {
		starte();
		waehle(oeffneChooser(), gif("zeit.gif", 0, 2000, Color.RED, Color.GREEN, Color.BLUE));
		klicke("display: frames / time (sec.)");
		warte(() -> v.frameAnzahl.getText().matches("   \\d/6   "));
		SwingUtilities.invokeAndWait(() -> ((JSpinner) steuerung("pacing")).setValue(1));
		// The assert runs directly after the spinner change with no wait, so the total must be
		// recomputed while the change is handled: 6 becomes 60 at pacing 1.
		assertTrue(v.frameAnzahl.getText(), v.frameAnzahl.getText().matches("   \\d+/60   "));
	}

	// Job 9
	@Test
	public void resizeStelltGifGroesseHer() throws Exception {
		starte();
		waehle(oeffneChooser(), gif("groesse.gif", 0, 200, Color.RED, Color.GREEN));
		SwingUtilities.invokeAndWait(() -> v.setSize(500, 400));
		warte(() -> v.getContentPane().getWidth() > 400);
		klicke("resize");
		warte(() -> v.getContentPane().getSize().equals(new Dimension(120, 80)));
	}

	// Job 10
	@Test
	public void klicksAufBildBlendenWerkzeugleisteUndRahmenAus() throws Exception {
		starte();
		waehle(oeffneChooser(), gif("klick.gif", 0, 200, Color.RED, Color.GREEN));
		// Clicks sent before the image is drawn would miss, so the test first waits for a readable
		// colour.
		warte(() -> v.isShowing() && farbe() != '-');
		klickeBild();
		warte(() -> !v.animGiVMB.isVisible());
		klickeBild();
		// Clicks on the image cycle through three states: toolbar hidden, then the frame
		// undecorated, then decoration, toolbar and the 120x80 GIF size restored; isShowing is
		// awaited because the frame is shown again after the change.
		warte(() -> v.isUndecorated() && v.isShowing());
		klickeBild();
		warte(() -> !v.isUndecorated() && v.animGiVMB.isVisible()
				&& v.getContentPane().getSize().equals(new Dimension(120, 80)));
	}

	// Job 11: the stand-in browser of stubs/browser records the URL
	@Test
	public void downloadOeffnetSeiteImBrowser() throws Exception {
		// The environment variable names the log that the browser command writes; deleting it
		// first makes its appearance proof of this click.
		File protokoll = new File(System.getenv("BROWSER_STUB_LOG"));
		protokoll.delete();
		starte();
		// invokeLater keeps the test thread free to poll the log file while the click is handled.
		SwingUtilities.invokeLater(() -> knopf("file download").doClick());
		warte(() -> protokoll.exists());
		// The pause lets the log be fully written before its content is compared.
		Thread.sleep(500);
		assertEquals("http://www.viewer-downloads.example/download.php\n", new String(Files.readAllBytes(protokoll.toPath())));
	}

	// Job 12: a header of 40000 x 40000 pixels, 35 bytes, runs the decoder out of memory
	@Test
	public void zuGrosseDateiZeigtFehler() throws Exception {
		File gross = ordner.newFile("gross.gif");
		Files.write(gross.toPath(), new byte[] { 'G', 'I', 'F', '8', '9', 'a', 0x40, (byte) 0x9c, 0x40, (byte) 0x9c,
				(byte) 0x80, 0, 0, 0, 0, 0, (byte) 0xff, (byte) 0xff, (byte) 0xff, 0x2c, 0, 0, 0, 0, 0x40,
				(byte) 0x9c, 0x40, (byte) 0x9c, 0, 2, 2, 0x4c, 1, 0, 0x3b });
		starte();
		// A small GIF is loaded first, so the failing file replaces a viewer that already shows an
		// image.
		waehle(oeffneChooser(), gif("klein.gif", 0, 200, Color.RED));
		waehle(oeffneChooser(), gross);
		assertTrue(v.fehler);
		assertEquals("kusGifViewer", v.getTitle());
	}

	// --- Hilfen ---

	void starte() throws Exception {
		// The viewer is constructed on the event thread, and the test then waits until it is on
		// screen.
		SwingUtilities.invokeAndWait(() -> v = new KusGifViewer());
		warte(v::isShowing);
	}

	File gif(String name, int schleifen, int delay, Color... farben) throws Exception {
		File datei = new File(ordner.getRoot(), name);
		AnimatedGifEncoder encoder = new AnimatedGifEncoder();
		// setRepeat and setDelay are called before any frame is added, so every frame gets the
		// same delay; finish() writes the trailer.
		encoder.start(datei.getPath());
		encoder.setRepeat(schleifen);
		encoder.setDelay(delay);
		for (Color farbe : farben) {
			BufferedImage bild = new BufferedImage(120, 80, BufferedImage.TYPE_INT_RGB);
			Graphics g = bild.getGraphics();
			g.setColor(farbe);
			g.fillRect(0, 0, 120, 80);
			encoder.addFrame(bild);
		}
		encoder.finish();
		return datei;
	}

	/* Presses "file open" as the user does and returns the file chooser it shows. */
	JFileChooser oeffneChooser() throws Exception {
		// invokeLater lets the test thread keep polling even if the click does not return until
		// the dialog closes.
		SwingUtilities.invokeLater(() -> knopf("file open").doClick());
		AtomicReference<JFileChooser> chooser = new AtomicReference<>();
		// Every showing dialog is searched on each poll, and a later dialog overwrites the result,
		// including with null if it holds no chooser.
		warte(() -> {
			for (Window w : Window.getWindows()) {
				if (w instanceof JDialog && w.isShowing()) {
					chooser.set((JFileChooser) finde(w, c -> c instanceof JFileChooser));
				}
			}
			return chooser.get() != null;
		});
		return chooser.get();
	}

	void waehle(JFileChooser chooser, File datei) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			chooser.setSelectedFile(datei);
			chooser.approveSelection();
		});
		// Flushes the events the viewer queued on approval, so the file is loaded before the
		// caller asserts.
		SwingUtilities.invokeAndWait(() -> { });
	}

	Component steuerung(String tip) {
		return finde(v.animGiVMB, c -> c instanceof JComponent && tip.equals(((JComponent) c).getToolTipText()));
	}

	/**
	 * Searches depth-first, testing the component itself before its children, and returns the
	 * first match or null.
	 */
	static Component finde(Component c, java.util.function.Predicate<Component> passt) {
		if (passt.test(c)) {
			return c;
		}
		if (c instanceof Container) {
			for (Component kind : ((Container) c).getComponents()) {
				Component gefunden = finde(kind, passt);
				if (gefunden != null) {
					return gefunden;
				}
			}
		}
		return null;
	}

	AbstractButton knopf(String tip) {
		return (AbstractButton) steuerung(tip);
	}

	void klicke(String tip) throws Exception {
		SwingUtilities.invokeAndWait(() -> knopf(tip).doClick());
	}

	Point mitteDesBildes() {
		Point p = v.getContentPane().getLocationOnScreen();
		// The centre of the content pane, in screen coordinates, which is where robot reads the
		// colour.
		p.translate(v.getContentPane().getWidth() / 2, v.getContentPane().getHeight() / 2);
		return p;
	}

	void klickeBild() {
		Point p = mitteDesBildes();
		robot.mouseMove(p.x, p.y);
		robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
		robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
	}

	/* R, G or B for the frame shown in the middle of the window, '-' for anything else. */
	char farbe() {
		try {
			Point p = mitteDesBildes();
			Color c = robot.getPixelColor(p.x, p.y);
			// The wide thresholds tolerate palette rounding in the GIF; any mixed or dark pixel
			// falls through to '-'.
			if (c.getRed() > 180 && c.getGreen() < 80 && c.getBlue() < 80) return 'R';
			if (c.getGreen() > 180 && c.getRed() < 80 && c.getBlue() < 80) return 'G';
			if (c.getBlue() > 180 && c.getRed() < 80 && c.getGreen() < 80) return 'B';
			return '-';
		} catch (Exception e) {
			return '-';
		}
	}

	/* The frames shown one after another until the condition holds or the time is up. */
	String farbFolge(BooleanSupplier bis, long millis) throws Exception {
		StringBuilder folge = new StringBuilder();
		long ende = System.currentTimeMillis() + millis;
		while (!bis.getAsBoolean() && System.currentTimeMillis() < ende) {
			char f = farbe();
			// Repeated samples of the same frame and '-' readings are dropped, so each letter
			// marks one change; a frame shorter than the 15 ms sampling step can be missed.
			if (f != '-' && (folge.length() == 0 || folge.charAt(folge.length() - 1) != f)) {
				folge.append(f);
			}
			Thread.sleep(15);
		}
		return folge.toString();
	}

	/* Whether each frame of the sequence is followed by its neighbour in the given order. */
	static boolean folgtAufeinander(String folge, String ordnung) {
		for (int i = 0; i + 1 < folge.length(); i++) {
			if (!ordnung.contains(folge.substring(i, i + 2))) {
				return false;
			}
		}
		// Fewer than four letters is too little evidence; for example "GRB" passes the pair check
		// but returns false.
		return folge.length() > 3;
	}

	static void warte(BooleanSupplier bedingung) throws Exception {
		long ende = System.currentTimeMillis() + 15000;
		while (!bedingung.getAsBoolean()) {
			// Fails the test once 15 seconds have passed; otherwise it polls every 20 ms.
			assertTrue("timed out", System.currentTimeMillis() < ende);
			Thread.sleep(20);
		}
	}
}
