/*
 * Runs the app on AWT. start opens a frame whose canvas only requests repaints, then a thread
 * calls tick about 30 times a second. Each tick runs the queued runnables, delivers queued pointer
 * events, runs the per-tick work and the animations, updates the AWT text fields and, when dirty,
 * paints the view tree through a double buffer. Other threads reach the tick only through the
 * queues, the dirty flag and runOnUIThread, so view code runs on that one thread. Fonts, metrics
 * and scaled images are cached in maps.
 */
package de.nornelin.nativ;

import de.nornelin.gen.GeneralMotionEvent;
import de.nornelin.gen.Image;
import de.nornelin.gen.JavaView;
import de.nornelin.gen.JvPoint;
import de.nornelin.gen.NativAnimation;
import de.nornelin.gen.TextInputListener;
import de.nornelin.server.BSWWeb;
import de.nornelin.server.Data;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Desktop;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.KeyboardFocusManager;
import java.awt.Panel;
import java.awt.RenderingHints;
import java.awt.TextField;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;
import java.awt.image.BufferStrategy;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.LineEvent;

/**
 * The bridge to the platform, written on plain AWT/Java2D: one window with a double-buffered
 * canvas, one UI thread that ticks (queued runnables, pointer events, the app's per-tick work,
 * the animations, then a repaint), drawing, fonts, images, sounds, text fields, files and logging.
 * Settings (system properties): themind.data (data folder), themind.width / themind.height
 * (window size, default 540 x 960).
 */
public class Nativ {
	/**
	 * A frame lasts 1000 / 30 = 33 ms in integer math.
	 */
	static final int TICKS_PER_SECOND = 30;

	/** "de" or "en"; replaces "??" in image paths. */
	public static String language = "de";

	/**
	 * The window size in pixels. It is also the root view's frame and the size getScreenWidth and
	 * getScreenHeight report.
	 */
	public static int screenDimensionWidth = Integer.getInteger("themind.width", 540);
	public static int screenDimensionHeight = Integer.getInteger("themind.height", 960);

	/**
	 * The folder behind readFile, writeBytes and the other file calls; the writes create it.
	 */
	static final File dataDir = new File(System.getProperty("themind.data",
			System.getProperty("user.home") + File.separator + ".themind"));

	/**
	 * Set by start and read by tick, hit and shown; volatile because other threads read it.
	 */
	static volatile JavaView root;
	static volatile Runnable perTick;
	/**
	 * Runnables from other threads, drained in tick.
	 */
	static final ConcurrentLinkedQueue<Runnable> uiQueue = new ConcurrentLinkedQueue<Runnable>();
	/**
	 * Pointer events as {action, x, y} from the AWT thread, drained in tick.
	 */
	static final ConcurrentLinkedQueue<int[]> pointerQueue = new ConcurrentLinkedQueue<int[]>();
	/**
	 * The thread that last ran tick; runOnUIThread compares against it.
	 */
	static volatile Thread uiThread;
	/**
	 * Set by requestRepaint from any thread; tick clears it before painting.
	 */
	static volatile boolean dirty = true;
	static Thread tickThread;
	/**
	 * The view that got the last down; it receives the following moves and the up.
	 */
	static JavaView pointerTarget;
	/**
	 * Counts the downs, so every event of one gesture carries the same id.
	 */
	static long pointerId;

	static Frame window;
	static Panel panel;
	static Canvas canvas;
	static BufferStrategy strategy;
	static boolean stayAwake;

	/**
	 * Copy-on-write, so syncTextFields can remove entries while iterating and other threads can
	 * add fields at the same time.
	 */
	static final List<NativTextField> textFields = new CopyOnWriteArrayList<NativTextField>();
	static final Map<String, Image> images = new ConcurrentHashMap<String, Image>();
	/**
	 * A single daemon thread: sounds are prepared one after another, and the thread never keeps
	 * the JVM alive.
	 */
	static final ExecutorService soundPlayer = Executors.newSingleThreadExecutor(r -> {
		Thread t = new Thread(r, "Nativ-Sound");
		t.setDaemon(true);
		return t;
	});
	/**
	 * Once no clip can be had, every later playSound call returns at once.
	 */
	static volatile boolean soundBroken;

	private Nativ() {
	}

	// ================================================================ start, tick, events

	/**
	 * Sets the screen-sized root view and the per-tick work, opens the window and starts the tick
	 * thread. Headless (java.awt.headless) there is neither: the caller drives tick() itself.
	 */
	public static void start(JavaView rootView, Runnable tickWork) {
		// Root and per-tick work are replaced on every call, even headless or when the loop
		// already runs.
		root = rootView;
		// This stops a view of an earlier root from receiving the rest of a gesture.
		pointerTarget = null;
		perTick = tickWork;
		rootView.setFrame(0, 0, screenDimensionWidth, screenDimensionHeight);
		// The window and thread are made only once; a second start just swaps root and work.
		if (GraphicsEnvironment.isHeadless() || tickThread != null) {
			return;
		}
		try {
			// The window is built on the AWT event thread and finished before the tick thread
			// starts, so render never sees a half-built canvas.
			EventQueue.invokeAndWait(Nativ::openWindow);
		} catch (Exception e) {
			e("window", e);
		}
		tickThread = new Thread(Nativ::loop, "Nativ-UI");
		tickThread.start();
	}

	private static void loop() {
		long frame = 1000 / TICKS_PER_SECOND;
		long next = System.currentTimeMillis();
		while (true) {
			tick();
			next += frame;
			long wait = next - System.currentTimeMillis();
			// After falling more than five frames (165 ms) behind, the schedule restarts from now
			// instead of running ticks back to back to catch up.
			if (wait < -frame * 5) {
				next = System.currentTimeMillis();
			}
			try {
				// The loop sleeps at least 1 ms even when late, so it never spins.
				Thread.sleep(Math.max(1, wait));
			} catch (InterruptedException e) {
				// Interrupting the thread ends the loop.
				return;
			}
		}
	}

	/** Runs one tick: queued runnables, pointer events, the per-tick work, animations, repaint. */
	public static synchronized void tick() {
		// The thread is recorded on every tick, so a headless caller's thread counts as the UI
		// thread.
		uiThread = Thread.currentThread();
		// Only the runnables queued before this tick run now; the ones they queue wait for the
		// next tick, so a runnable that requeues itself cannot block the tick.
		for (int n = uiQueue.size(); n > 0; n--) {
			Runnable r = uiQueue.poll();
			if (r == null) {
				break;
			}
			// A failing runnable is logged and the rest still run.
			runSafe(r);
		}
		int[] ev;
		// All waiting pointer events are delivered in the order they arrived.
		while ((ev = pointerQueue.poll()) != null) {
			deliver(ev[0], ev[1], ev[2]);
		}
		Runnable work = perTick;
		if (work != null) {
			runSafe(work);
		}
		JavaView r = root;
		// Animations run only once a root exists.
		if (r != null) {
			try {
				NativAnimation.runAll();
			} catch (Throwable t) {
				e("animation", t);
			}
		}
		syncTextFields();
		// dirty is cleared before render, so a request made while painting leads to another paint
		// on the next tick.
		if (canvas != null && dirty) {
			dirty = false;
			render();
		}
	}

	private static void runSafe(Runnable r) {
		try {
			r.run();
		} catch (Throwable t) {
			e("UI task", t);
		}
	}

	/** Runs r on the UI thread: at once when called there, else in the next tick. */
	public static void runOnUIThread(Runnable r) {
		// On the UI thread the runnable runs at once and synchronously; from any other thread it
		// is queued.
		if (Thread.currentThread() == uiThread) {
			r.run();
		} else {
			uiQueue.add(r);
		}
	}

	/** Runs target.m(args) on the UI thread. */
	public static void runOnUIThread(Method m, Object target, Object[] args) throws Exception {
		// Private methods can be called too. Exceptions of the call are logged on the UI thread,
		// not thrown to the caller.
		m.setAccessible(true);
		runOnUIThread(() -> {
			try {
				m.invoke(target, args);
			} catch (Exception ex) {
				e("runOnUIThread", ex);
			}
		});
	}

	/** Queues a pointer event (0 down, 1 up, 2 move, 3 cancel) in screen coordinates. */
	public static void dispatch(int action, int screenX, int screenY) {
		// Any thread may call this; nothing happens until the next tick.
		pointerQueue.add(new int[] { action, screenX, screenY });
	}

	/**
	 * Delivers a pointer event: a down goes to the topmost visible view under the point that does
	 * not ignore events, and that view keeps the following moves and the up.
	 */
	static void deliver(int action, int sx, int sy) {
		JavaView target;
		if (action == GeneralMotionEvent.DOWN) {
			// A new gesture gets a new id.
			pointerId++;
			target = root == null ? null : hit(root, new AffineTransform(), sx, sy);
			pointerTarget = target;
		} else {
			target = pointerTarget;
			if (action == GeneralMotionEvent.UP) {
				// The up is still delivered to the view, and then the gesture ends.
				pointerTarget = null;
			}
		}
		if (target == null) {
			// A press on no view, and events without a preceding down, are dropped.
			return;
		}
		// The event carries the target's local coordinates: for an unscaled view at screen x 100,
		// a press at 130 gives local x 30.
		JvPoint p = target.screenToLocal(sx, sy);
		GeneralMotionEvent e = new GeneralMotionEvent();
		e.event(pointerId, p.x, p.y, sx, sy, action, System.currentTimeMillis());
		try {
			target.motionEvent(e);
		} catch (Throwable t) {
			e("motionEvent", t);
		}
		// Every delivered event schedules a paint.
		requestRepaint();
	}

	/** The topmost visible view under the screen point that does not ignore events, or null. */
	static JavaView hit(JavaView v, AffineTransform parent, int sx, int sy) {
		// Invisible views and everything in them take no events.
		if (!v.isVisible()) {
			return null;
		}
		AffineTransform t = new AffineTransform(parent);
		// Parent and view transforms accumulate down the tree.
		t.concatenate(v.getLocalTransform());
		JavaView[] cs = v.childs.toArray(new JavaView[0]);
		// Children later in the list are painted last and so lie on top, which is why they are
		// tested first.
		for (int i = cs.length - 1; i >= 0; i--) {
			JavaView h = hit(cs[i], t, sx, sy);
			if (h != null) {
				return h;
			}
		}
		// Children are tested before this check, so a view that ignores events still passes them
		// to its children.
		if (v.ignoreEvent) {
			return null;
		}
		try {
			Point2D p = t.inverseTransform(new Point2D.Double(sx, sy), null);
			// The point is tested against the frame size in the view's own coordinates, with the
			// right and bottom edges excluded.
			if (p.getX() >= 0 && p.getY() >= 0 && p.getX() < v.frame.width && p.getY() < v.frame.height) {
				return v;
			}
		} catch (NoninvertibleTransformException ex) {
			// a view scaled to 0 takes no events
		}
		return null;
	}

	// ================================================================ window and painting

	private static void openWindow() {
		int w = screenDimensionWidth, h = screenDimensionHeight;
		window = new Frame("Kartenspiel");
		panel = new Panel(null);
		panel.setPreferredSize(new java.awt.Dimension(w, h));
		canvas = new Canvas() {
			private static final long serialVersionUID = 1L;

			@Override
			public void paint(Graphics g) {
				// AWT repaints never draw here; they only mark the screen so that the tick thread
				// paints it.
				requestRepaint();
			}

			@Override
			public void update(Graphics g) {
				requestRepaint();
			}
		};
		canvas.setBounds(0, 0, w, h);
		// The canvas takes no keyboard focus, which leaves it to the text fields.
		canvas.setFocusable(false);
		panel.add(canvas);
		window.add(panel);
		// The window is fixed in size because the views are laid out for that size.
		window.setResizable(false);
		window.pack();
		window.setLocationRelativeTo(null);
		window.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				window.dispose();
				// Closing the window ends the whole process.
				System.exit(0);
			}
		});
		MouseAdapter mouse = new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				// a press beside the text fields ends their editing
				KeyboardFocusManager.getCurrentKeyboardFocusManager().clearGlobalFocusOwner();
				// Only the primary button starts and ends a gesture, while drags are sent for any
				// button.
				if (e.getButton() == MouseEvent.BUTTON1) {
					dispatch(GeneralMotionEvent.DOWN, e.getX(), e.getY());
				}
			}

			@Override
			public void mouseReleased(MouseEvent e) {
				if (e.getButton() == MouseEvent.BUTTON1) {
					dispatch(GeneralMotionEvent.UP, e.getX(), e.getY());
				}
			}

			@Override
			public void mouseDragged(MouseEvent e) {
				dispatch(GeneralMotionEvent.MOVE, e.getX(), e.getY());
			}
		};
		canvas.addMouseListener(mouse);
		canvas.addMouseMotionListener(mouse);
		window.setVisible(true);
		// Two buffers are used. strategy stays null until this point, and render skips painting
		// while it is null.
		canvas.createBufferStrategy(2);
		strategy = canvas.getBufferStrategy();
	}

	/** Marks the screen for redrawing in the next tick; any thread may call it. */
	public static void requestRepaint() {
		// Only the flag is set; painting happens on the next tick.
		dirty = true;
	}

	private static void render() {
		BufferStrategy bs = strategy;
		if (bs == null) {
			return;
		}
		try {
			// The usual BufferStrategy loop: draw again while the buffer was restored, show it,
			// and start over if its contents were lost.
			do {
				do {
					Graphics2D g = (Graphics2D) bs.getDrawGraphics();
					paintScreen(g);
					g.dispose();
				} while (bs.contentsRestored());
				bs.show();
			} while (bs.contentsLost());
		} catch (Throwable t) {
			e("render", t);
		}
	}

	/** Paints the whole view tree into g (screen coordinates). */
	static void paintScreen(Graphics2D g) {
		g.setColor(Color.BLACK);
		// The screen is cleared to black on every frame before the views are drawn.
		g.fillRect(0, 0, screenDimensionWidth, screenDimensionHeight);
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		JavaView r = root;
		if (r != null) {
			// The root starts at full opacity.
			paintView(r, g, 1f);
		}
	}

	private static void paintView(JavaView v, Graphics2D parent, float parentAlpha) {
		if (!v.isVisible()) {
			return;
		}
		// Alpha multiplies down the tree and is clamped to 0..1: a view at 0.5 inside a parent at
		// 0.5 draws at 0.25.
		float a = parentAlpha * Math.max(0f, Math.min(1f, v.getAlpha()));
		if (a <= 0) {
			// A fully transparent view is skipped together with all its children.
			return;
		}
		// Each view gets its own copy, so its transform and composite do not leak to its siblings;
		// the copy is disposed in finally.
		Graphics2D g = (Graphics2D) parent.create();
		try {
			g.transform(v.getLocalTransform());
			g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, a));
			// Each view starts with black and a 1-pixel stroke, whatever its parent set.
			g.setColor(Color.BLACK);
			g.setStroke(new BasicStroke(1));
			try {
				v.draw(g);
			} catch (Throwable t) {
				// A view that throws in draw is logged, and its children are still painted.
				e("draw " + v.getClass().getName(), t);
			}
			for (JavaView c : v.childs.toArray(new JavaView[0])) {
				// Children are drawn after the parent and in list order, so later ones cover
				// earlier ones.
				paintView(c, g, a);
			}
		} finally {
			g.dispose();
		}
	}

	// ================================================================ drawing calls

	public static void setColor(Object gr, int rgb) {
		((Graphics2D) gr).setColor(new Color(rgb & 0xffffff));
	}

	/**
	 * The top byte of rgb is ignored, and alpha is clamped to 0..255, so 300 becomes 255.
	 */
	public static void setColor(Object gr, int rgb, int alpha) {
		((Graphics2D) gr).setColor(new Color((rgb >> 16) & 0xff, (rgb >> 8) & 0xff, rgb & 0xff,
				Math.max(0, Math.min(255, alpha))));
	}

	/** Components 0..1. */
	public static void setColor(Object gr, double r, double g, double b, double a) {
		((Graphics2D) gr).setColor(new Color((float) clamp(r), (float) clamp(g), (float) clamp(b), (float) clamp(a)));
	}

	private static double clamp(double d) {
		return Math.max(0, Math.min(1, d));
	}

	/** Sets the colour and the line width of the draw calls. */
	public static void setLineStyle(Object gr, int rgb, double width) {
		Graphics2D g = (Graphics2D) gr;
		setColor(gr, rgb);
		g.setStroke(new BasicStroke((float) width));
	}

	public static void fillRect(Object gr, int x, int y, int w, int h) {
		((Graphics2D) gr).fillRect(x, y, w, h);
	}

	/**
	 * AWT takes the arc diameter, hence twice the radius.
	 */
	public static void fillRoundRect(Object gr, int x, int y, int w, int h, int radius) {
		((Graphics2D) gr).fillRoundRect(x, y, w, h, radius * 2, radius * 2);
	}

	public static void drawRoundRect(Object gr, int x, int y, int w, int h, int radius) {
		((Graphics2D) gr).drawRoundRect(x, y, w, h, radius * 2, radius * 2);
	}

	public static void fillPolygon(Object gr, int[] xs, int[] ys, int n) {
		((Graphics2D) gr).fillPolygon(xs, ys, n);
	}

	/** Draws the image at its natural size. */
	public static void drawImage(Object gr, Image img, int x, int y) {
		if (img != null) {
			((Graphics2D) gr).drawImage(img.getBufferedImage(), x, y, null);
		}
	}

	/** Draws the image stretched to w x h. */
	public static void drawImage(Object gr, Image img, int x, int y, int w, int h) {
		// A width or height of zero or less draws nothing.
		if (img != null && w > 0 && h > 0) {
			((Graphics2D) gr).drawImage(img.getBufferedImage(), x, y, w, h, null);
		}
	}

	/** Draws text centered in the box x,y,w,h (y = top of the box). */
	public static void drawString(Object gr, String font, int size, String text, int x, int y, int w, int h) {
		// This form always centers.
		drawString(gr, font, size, text, x, y, w, h, 1);
	}

	/**
	 * Draws text in the box x,y,w,h: y is the top of the box, "|" breaks a line, lines wrap at w,
	 * align 0 left, 1 center, 2 right.
	 */
	public static void drawString(Object gr, String font, int size, String text, int x, int y, int w, int h, int align) {
		// Null text, or a size of 0 or less, draws nothing.
		if (text == null || size <= 0) {
			return;
		}
		Graphics2D g = (Graphics2D) gr;
		Font f = getFont(font, size);
		g.setFont(f);
		FontMetrics fm = g.getFontMetrics(f);
		// The first baseline is 0.8 of the font size below the box top, and each further line is
		// one line height (1.2 times the size) lower. Size 20 at y 10 gives baselines 26, 50 and
		// 74.
		int base = y + Math.round(size * 0.8f);
		int step = getLineHeight(font, size);
		for (String line : splitLines(font, size, text, w)) {
			int lw = fm.stringWidth(line);
			// In a 100-wide box, a 40-wide line starts at x + 30 when centered and at x + 60 when
			// right aligned. The text is not clipped to h.
			int lx = align == 1 ? x + (w - lw) / 2 : align == 2 ? x + w - lw : x;
			g.drawString(line, lx, base);
			base += step;
		}
	}

	public static int getStringWidth(String font, int size, String text) {
		if (text == null || size <= 0) {
			return 0;
		}
		FontMetrics fm = metrics(font, size);
		int max = 0;
		// The widest paragraph counts, so text with a "|" break measures as its longest line.
		for (String line : text.split(getSplitString(), -1)) {
			max = Math.max(max, fm.stringWidth(line));
		}
		return max;
	}

	/** The distance of two text lines. */
	public static int getLineHeight(String font, int size) {
		// 1.2 times the font size, rounded: 24 for 20.
		return Math.round(size * 1.2f);
	}

	/** The lines of text: "|" breaks a line, words wrap at width w (w <= 0: no wrapping). */
	public static List<String> splitLines(String font, int size, String text, int w) {
		List<String> out = new ArrayList<String>();
		FontMetrics fm = metrics(font, size);
		for (String para : text.split(getSplitString(), -1)) {
			// A paragraph that fits stays whole; the -1 in split keeps empty paragraphs as empty
			// lines.
			if (w <= 0 || fm.stringWidth(para) <= w) {
				out.add(para);
				continue;
			}
			StringBuilder line = new StringBuilder();
			for (String word : para.split(" ")) {
				String next = line.length() == 0 ? word : line + " " + word;
				// Words are added greedily, and a single word wider than w still gets its own line
				// rather than being cut.
				if (line.length() > 0 && fm.stringWidth(next) > w) {
					out.add(line.toString());
					line = new StringBuilder(word);
				} else {
					line = new StringBuilder(next);
				}
			}
			out.add(line.toString());
		}
		return out;
	}

	// ---------------------------------------------------------------- fonts

	/** The font names the code uses, mapped to AWT logical fonts and styles. */
	static final Map<String, Font> FONTS = new HashMap<String, Font>();
	static {
		// These are size-1 bases; getFont derives the sized fonts from them.
		FONTS.put("AlegreyaSans-ExtraBold", new Font(Font.SANS_SERIF, Font.BOLD, 1));
		FONTS.put("AlegreyaSans-Regular", new Font(Font.SANS_SERIF, Font.PLAIN, 1));
		FONTS.put("ArialNarrow", new Font(Font.SANS_SERIF, Font.PLAIN, 1));
		FONTS.put("ArmyChalk", new Font(Font.DIALOG, Font.BOLD, 1));
		FONTS.put("EarthmanBB-Bold", new Font(Font.SANS_SERIF, Font.BOLD, 1));
		FONTS.put("LithosPro-Black", new Font(Font.SERIF, Font.BOLD, 1));
		FONTS.put("Helvetica", new Font(Font.SANS_SERIF, Font.PLAIN, 1));
	}
	/**
	 * Derived fonts, keyed by "name/size".
	 */
	static final Map<String, Font> sizedFonts = new ConcurrentHashMap<String, Font>();
	/**
	 * The graphics of a 1x1 image, used only to measure text, so metrics work without a window,
	 * headless too.
	 */
	static final Graphics2D measure = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB).createGraphics();
	static {
		measure.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
	}

	static Font getFont(String name, int size) {
		String key = name + "/" + size;
		Font f = sizedFonts.get(key);
		if (f == null) {
			Font base = FONTS.get(name);
			if (base == null) {
				// Unknown font names fall back to the Helvetica mapping.
				base = FONTS.get("Helvetica");
			}
			f = base.deriveFont((float) size);
			sizedFonts.put(key, f);
		}
		return f;
	}

	static FontMetrics metrics(String font, int size) {
		// The one measuring Graphics2D is shared by all threads, so access to it is serialized.
		synchronized (measure) {
			return measure.getFontMetrics(getFont(font, size));
		}
	}

	// ================================================================ screen / platform

	public static int getScreenWidth() {
		return screenDimensionWidth;
	}

	public static int getScreenHeight() {
		return screenDimensionHeight;
	}

	/** Pixels per inch; 132 is the baseline the code scales against. */
	public static int getDensity() {
		return 132;
	}

	public static String getSystem() {
		return "Desktop";
	}

	/** The prefix of the store badge image. */
	public static String getSubSystem() {
		return "Desktop";
	}

	/** The regex that splits paragraphs. */
	public static String getSplitString() {
		// A regex, as String.split expects; a bare "|" would be an empty alternation and split at
		// every position.
		return "\\|";
	}

	/** A desktop screen has no sleep lock; the wish is only kept. */
	public static void setScreenStayAwake(boolean b) {
		stayAwake = b;
	}

	public static void openBrowser(String url) {
		try {
			// Without desktop browse support, the URL is only logged.
			if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
				Desktop.getDesktop().browse(new URI(url));
				return;
			}
		} catch (Exception e) {
			e("openBrowser " + url, e);
			return;
		}
		i("no browser for " + url);
	}

	public static int toInt(String s) {
		// Surrounding blanks are allowed; anything that is not a number throws
		// NumberFormatException.
		return Integer.parseInt(s.trim());
	}

	public static double toDouble(String s) {
		return Double.parseDouble(s.trim());
	}

	// ================================================================ images

	/**
	 * A classpath image ("??" = language, leading "/" optional), resampled by scale and cached; a
	 * missing file gives a blank 1x1 image with loadedSuccessfull false.
	 */
	public static Image loadImage(String path, double scale) {
		// The language is filled in before the cache key is made, so each language has its own
		// entries.
		String name = path.replace("??", language);
		// Each scale of a file is cached separately.
		String key = name + "@" + scale;
		Image img = images.get(key);
		if (img != null) {
			return img;
		}
		BufferedImage bi = null;
		try (InputStream in = resource(name)) {
			if (in != null) {
				bi = ImageIO.read(in);
			}
		} catch (IOException e) {
			w("image " + name + ": " + e);
		}
		// A missing or unreadable file is cached too, so later loads do not search for it again
		// until unloadImage.
		if (bi == null) {
			w("missing image " + name);
		} else if (scale != 1) {
			// The size is rounded and at least 1: a 200x100 image gives 100x50 at 0.5 and 1x1 at
			// 0.001.
			int w = Math.max(1, (int) Math.round(bi.getWidth() * scale));
			int h = Math.max(1, (int) Math.round(bi.getHeight() * scale));
			BufferedImage s = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
			Graphics2D g = s.createGraphics();
			g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
			g.drawImage(bi, 0, 0, w, h, null);
			g.dispose();
			bi = s;
		}
		img = new Image(name, bi);
		images.put(key, img);
		return img;
	}

	/** Drops the cached image(s) of that name, so a later load reads it again. */
	public static void unloadImage(String name) {
		String n = name.replace("??", language);
		// Every scale of the name is dropped, since the keys have the form name@scale.
		images.keySet().removeIf(k -> k.startsWith(n + "@"));
	}

	static InputStream resource(String name) {
		// Class loader resources take no leading slash.
		String n = name.startsWith("/") ? name.substring(1) : name;
		return Nativ.class.getClassLoader().getResourceAsStream(n);
	}

	// ================================================================ sound

	/** Plays a classpath sound (wav); quiet when the file, the format or the audio device is missing. */
	public static void playSound(String path) {
		// After a device failure, sounds are skipped before any work is done.
		if (soundBroken) {
			return;
		}
		soundPlayer.execute(() -> {
			byte[] bytes;
			try (InputStream in = resource(path)) {
				if (in == null) {
					quietSound(path, "missing");
					return;
				}
				// The file is read fully so AudioSystem gets a stream that supports mark and
				// reset, which it needs to detect the format.
				bytes = in.readAllBytes();
			} catch (IOException e) {
				quietSound(path, e.toString());
				return;
			}
			Clip clip;
			try {
				clip = AudioSystem.getClip();
			} catch (Throwable t) {
				// No clip means no audio device, so sounds stay off for the rest of the run.
				soundBroken = true;
				d("no audio device: " + t);
				return;
			}
			try {
				AudioInputStream ais = AudioSystem.getAudioInputStream(new ByteArrayInputStream(bytes));
				// The clip is closed when it stops, so finished sounds release their line.
				clip.addLineListener(ev -> {
					if (ev.getType() == LineEvent.Type.STOP) {
						clip.close();
					}
				});
				clip.open(ais);
				clip.start();
			} catch (Throwable t) {
				// A clip that failed to open or start is closed here.
				clip.close();
				quietSound(path, t.toString());
			}
		});
	}

	static final java.util.Set<String> quietSounds = ConcurrentHashMap.newKeySet();

	/** Logs once per sound why it stays quiet. */
	private static void quietSound(String path, String why) {
		// add returns false for a path that was already logged.
		if (quietSounds.add(path)) {
			d("sound " + path + " stays quiet: " + why);
		}
	}

	// ================================================================ files

	static File file(String name) {
		return new File(dataDir, name);
	}

	/** The lines of the data file name.txt; empty when it is missing. */
	public static Vector<String> readFile(String name) {
		Vector<String> v = new Vector<String>();
		// Text files get ".txt" added; readBytes and the other byte calls use the name as given.
		File f = file(name + ".txt");
		if (f.exists()) {
			try {
				// The file is read as UTF-8, one entry per line, without line ends.
				v.addAll(Files.readAllLines(f.toPath(), StandardCharsets.UTF_8));
			} catch (IOException e) {
				e("readFile " + name, e);
			}
		}
		return v;
	}

	/** Writes the lines to the data file name.txt. */
	public static void writeText(String name, Vector<String> lines) {
		try {
			// The data folder is created on the first write.
			dataDir.mkdirs();
			Files.write(file(name + ".txt").toPath(), lines, StandardCharsets.UTF_8);
		} catch (IOException e) {
			e("writeText " + name, e);
		}
	}

	/** The bytes of the data file name, or null when it is missing. */
	public static byte[] readBytes(String name) {
		File f = file(name);
		if (!f.exists()) {
			return null;
		}
		try {
			return Files.readAllBytes(f.toPath());
		} catch (IOException e) {
			e("readBytes " + name, e);
			return null;
		}
	}

	public static void writeBytes(String name, byte[] data) {
		try {
			dataDir.mkdirs();
			Files.write(file(name).toPath(), data);
		} catch (IOException e) {
			e("writeBytes " + name, e);
		}
	}

	public static boolean fileExists(String name) {
		return file(name).exists();
	}

	public static void deleteFile(String name) {
		// The result is ignored, so deleting a missing file is no error.
		file(name).delete();
	}

	/** The lines of the classpath resource name.txt; empty when it is missing. */
	public static Vector<String> readResourceFile(String name) {
		Vector<String> v = new Vector<String>();
		try (InputStream in = resource(name + ".txt")) {
			if (in == null) {
				w("missing resource " + name + ".txt");
				return v;
			}
			ByteArrayOutputStream bo = new ByteArrayOutputStream();
			in.transferTo(bo);
			String s = new String(bo.toByteArray(), StandardCharsets.UTF_8);
			// Both \r\n and \n end a line. The -1 keeps empty lines, and the one empty entry after
			// a final line end is then dropped: "a\nb\n" gives a and b.
			for (String line : s.split("\r?\n", -1)) {
				v.add(line);
			}
			if (!v.isEmpty() && v.lastElement().isEmpty()) {
				v.removeElementAt(v.size() - 1);
			}
		} catch (IOException e) {
			e("readResourceFile " + name, e);
		}
		return v;
	}

	// ================================================================ logging

	static final String TAG = "TheMind";

	public static void d(String msg) {
		System.err.println(TAG + " D " + msg);
	}

	public static void i(String msg) {
		System.err.println(TAG + " I " + msg);
	}

	public static void w(String msg) {
		System.err.println(TAG + " W " + msg);
	}

	public static void e(String msg) {
		System.err.println(TAG + " E " + msg);
	}

	public static void e(String msg, Throwable t) {
		System.err.println(TAG + " E " + msg);
		// The stack trace goes to System.err too.
		t.printStackTrace();
	}

	// ================================================================ web socket

	/** Sends the data in its text form (BSWWeb.encodeData) over the websocket; true when it went out. */
	public static boolean sendWebsocket(Object ws, Data dat) {
		if (!(ws instanceof java.net.http.WebSocket) || dat == null) {
			return false;
		}
		try {
			((java.net.http.WebSocket) ws).sendText(BSWWeb.encodeData(dat), true).join();
			return true;
		} catch (Exception e) {
			w("websocket send: " + e);
			return false;
		}
	}

	// ================================================================ native text fields

	/** Creates the handle of a native view; "TextField" is the only type. */
	public static Object createNativView(String type, JavaView owner) {
		if (!"TextField".equals(type)) {
			w("unknown native view " + type);
			return null;
		}
		NativTextField t = new NativTextField(owner);
		// The field is only registered here; syncTextFields makes the AWT field once the owner is
		// shown.
		textFields.add(t);
		return t;
	}

	/** Removes the native view of a destroyed JavaView. */
	public static void destroyNativView(Object handle) {
		if (handle instanceof NativTextField) {
			((NativTextField) handle).destroyed = true;
		}
	}

	public static String getText(Object handle) {
		// The handle must come from createNativView, or the cast throws.
		return ((NativTextField) handle).text;
	}

	/** The typing path: sets the text of the field as a user's typing would (cut to the maximal length). */
	public static void setText(Object handle, String text) {
		NativTextField t = (NativTextField) handle;
		t.text = t.limit(text);
		t.refresh();
	}

	/** Hint, text and type (0 plain, 1 password) of a text field. */
	public static void setTextViewProp(Object handle, String hint, String text, int type) {
		NativTextField t = (NativTextField) handle;
		t.hint = hint == null ? "" : hint;
		t.type = type;
		// Unlike setText, this takes the text without the length limit.
		t.text = text == null ? "" : text;
		t.refresh();
	}

	public static void setTextViewListener(Object handle, TextInputListener l) {
		((NativTextField) handle).listener = l;
	}

	/** Keeps the AWT fields over their views' screen frames; removes those of detached views. */
	static void syncTextFields() {
		for (NativTextField t : textFields) {
			// show is computed before the removal, so a destroyed field is still taken off the
			// panel in this same pass.
			boolean show = !t.destroyed && shown(t.owner);
			if (t.destroyed) {
				textFields.remove(t);
			}
			// Headless there is no panel, but destroyed fields are still dropped from the list.
			if (panel == null) {
				continue;
			}
			if (show) {
				de.nornelin.gen.Rectangle r = t.owner.getScreenFrame();
				// The owner's screen frame in AWT form; the field is moved only when this changes.
				java.awt.Rectangle b = new java.awt.Rectangle(r.x, r.y, r.width, r.height);
				if (t.field == null) {
					t.makeField();
				}
				TextField f = t.field;
				if (!b.equals(t.bounds)) {
					t.bounds = b;
					// The font is 60% of the field height and at least 8: height 40 gives 24,
					// height 10 gives 8.
					int fontSize = Math.max(8, (int) (b.height * 0.6));
					// AWT components are changed on the event thread, not on the tick thread.
					EventQueue.invokeLater(() -> {
						f.setBounds(b);
						f.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, fontSize));
					});
				}
				if (!t.added) {
					t.added = true;
					EventQueue.invokeLater(() -> {
						// Index 0 puts the field in front of the canvas.
						panel.add(f, 0);
						panel.validate();
					});
				}
			} else if (t.added) {
				t.added = false;
				t.bounds = null;
				// The field is taken before the lambda, which runs later.
				TextField f = t.field;
				// the place the field leaves is drawn anew
				EventQueue.invokeLater(() -> {
					panel.remove(f);
					requestRepaint();
				});
			}
		}
	}

	/** True when the view hangs below the root and it and its parents are visible. */
	static boolean shown(JavaView v) {
		// Walks up the parents. Any hidden or destroyed view gives false, and only reaching root
		// gives true; a chain that ends anywhere else counts as detached.
		for (; v != null; v = v.parentView) {
			if (!v.isVisible() || v.isDestroyed()) {
				return false;
			}
			if (v == root) {
				return true;
			}
		}
		return false;
	}
}
