/*
 * Builds a menu view tree from JSON and places each view inside its parent. The constructor sizes
 * the frame from info, joins MenuBus and registers with the named controller. create then merges a
 * template and builds each sub as a child, and each child runs create itself, so the tree is built
 * depth first. layout sets the landscape flag that every get lookup reads, places the view in its
 * parent's grid cell with percent margins, and scales it by the fitWith mode. call invokes
 * controller methods by name through reflection.
 */
package de.nornelin.menu;

import de.nornelin.gen.Dimension;
import de.nornelin.gen.JavaView;
import de.nornelin.gen.Rectangle;
import de.nornelin.nativ.Nativ;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MenuBaseComponent extends JavaView implements BusReceiver {
	/**
	 * Set only by layout, from the screen's aspect; until the first layout it is false, so the get
	 * lookups read the portrait overrides.
	 */
	boolean landscape;
	public JSONObject info;

	public MenuBaseComponent (JSONObject info) {
		super(new Rectangle(0,0,info.optInt("width", 100), info.optInt("height",100)));
		this.info = info;
		MenuBus.addBusReceiver(this);
		register();
	}

	@Override
	public void busReceive(JSONObject o) {
	}

	public void register () {
		if (info.has("controller")) {
			// Controller.create caches its instance, so every component naming the same controller
			// registers with one shared object.
			MenuBaseController cb = MenuHandler.controller.get(info.optString("controller", "none")).create();
			cb.register(this);
		}
	}


	public void call (String method) {
		if (info.has("controller")) {
			MenuBaseController cb = MenuHandler.controller.get(info.optString("controller", "none")).create();
			try {
				// getMethod finds only public no-argument methods, inherited ones included; any
				// failure, such as a missing method, is printed and ignored.
				Method methodS = cb.getClass().getMethod(method);
				methodS.invoke(cb);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	public void call (String method, Object...os) {
		if (info.has("controller")) {
			MenuBaseController cb = MenuHandler.controller.get(info.optString("controller", "none")).create();
			try {
				// Parameter types come from the arguments' runtime classes and must match exactly:
				// an Integer argument finds a method taking Integer, not int, and a null argument
				// throws here and is printed.
				Class<?> [] clz = new Class[os.length];
				for (int i = 0; i < os.length; i++)
					clz[i] = os[i].getClass();
				Method methodS = cb.getClass().getMethod(method, clz);
				methodS.invoke(cb, os);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	public void create () {
		try {
			// Read before the merge, so jp is null when info has no subs; the merge then puts a
			// new array into info for the template subs.
			JSONArray jp = info.optJSONArray("subs");

			if (info.has("template")) {
				String name = info.optString("template", null);
				if (name != null) {
					JSONObject template = MenuHandler.templates.get(name);
					if (template != null) {
						Set<String> keys = template.keySet();
						for (String key : keys) {
							// Keys already in info win over the template; name and subs are never
							// copied, and subs are merged by name below.
							if (!key.equals("name") && !key.equals("subs") && !info.has(key))
								info.put(key, template.get(key));
						}
						JSONArray subs = template.optJSONArray("subs");
						if (subs != null && subs.length() > 0) {
							Set<String> names = new HashSet<>();
							if (jp != null) {
								for (int i = 0; i < jp.length(); i++) {
									try {
										// optString returns "" rather than null for a missing
										// name, so one unnamed sub in info keeps every unnamed
										// template sub out.
										String subName = jp.optJSONObject(i).optString("name");
										if (subName != null)
											names.add(subName);
									} catch (Exception ex) {
										ex.printStackTrace();
									}
								}
							} else {
								info.put("subs", new JSONArray());
								jp = info.getJSONArray("subs");
							}
							for (int i = 0; i < subs.length(); i++) {
								try {
									JSONObject sub = subs.optJSONObject(i);
									String subName = sub.optString("name");
									// Template subs are appended after the component's own, in
									// template order, so they are built after them.
									if (subName != null && !names.contains(subName))
										jp.put(sub);
								} catch (Exception ex) {
									ex.printStackTrace();
								}
							}
						}
					}
				}
			}
			// Each sub's "type" names a class in de.nornelin.menu.elements with a (JSONObject)
			// constructor. A failing sub is printed and skipped, and the rest are still added in
			// array order.
			if (jp != null) {
				for (int i = 0; i < jp.length();i++)
					try {
						Class<?> c = Class.forName("de.nornelin.menu.elements."+jp.optJSONObject(i).optString("type"));
						Constructor<?> constructor = c.getConstructor(JSONObject.class);
						MenuBaseComponent ob = (MenuBaseComponent)constructor.newInstance(jp.optJSONObject(i));
						ob.create();
						addView(ob);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}


	/**
	 * Splits this component into a grid written as "columns x rows", or as one number for a square
	 * grid, and returns cell i, counted row by row, in percent. For "3x2" and i = 4: column 4 % 3
	 * = 1 and row 4 / 3 = 1, which gives x 33.3, y 50, width 33.3 and height 50.
	 */
	public PercentRect getRectFor (int i) {
    	PercentRect rect;
    	if (!get("grid", "").equals("")) {
    		String [] twi = get("grid", "1x1").split("x");
    		int tw = Integer.parseInt(twi[0]);
    		int th = Integer.parseInt(twi.length > 1 ? twi[1] : twi[0]);
       		rect = new PercentRect((100.0f / tw * (i % tw)), (100.0f / th * (i / tw)), 100.0f / tw, 100.0f / th);
    	} else {
    		rect = new PercentRect();
    	}
    	return rect;
	}

   @Override
   public void layout () {
   	// Must come before every get call below, since those choose the landscape or portrait
   	// overrides by this flag.
   	landscape = Nativ.getScreenWidth() > Nativ.getScreenHeight();
   	if (get("size", "").equals("fill")) {

   	} else if (get("size", "").equals("contain")) {

   	}
   	PercentRect parentRect = new PercentRect();
   	if (parentView instanceof MenuBaseComponent) {
   		// The child's "index" picks its cell in the parent's grid; under any other parent type the
   		// whole parent area is used.
   		parentRect = ((MenuBaseComponent)parentView).getRectFor(get("index", 0));
   	}
	// Margins are percentages of the cell: left 10 and right 20 give x 10 and width 100 - 30 = 70.
	PercentRect percentRect = new PercentRect(get("left", 0), get("top", 0), (100 - (get("right", 0) + get("left", 0))), (100 - (get("bottom", 0) + get("top", 0))));

	float pawi = parentRect.getWidth(parentView.getWidth());
	float pahe = parentRect.getHeight(parentView.getHeight());
	float pax = parentRect.getX(parentView.getWidth());
	float pay = parentRect.getY(parentView.getHeight());
	// The margin rect is resolved against the cell's size and shifted by the cell's origin, giving
	// the target area in parent coordinates.
	pax += percentRect.getX(pawi);
	pay += percentRect.getY(pahe);
	pawi = percentRect.getWidth(pawi);
	pahe = percentRect.getHeight(pahe);

	Dimension pref = getPrefferedSize();
	// Scale and frame are reset to the preferred size first, so the ratios below divide by the
	// unscaled size and not by the previous layout's result.
	setRotateScale(1, 1, 0);
	setFrame(0, 0, pref.width, pref.height);
	// With a 200 by 100 area and a 100 by 100 preferred size: scale stretches by 2 and 1, scaleY
	// gives 1 on both axes, scaleX gives 2, contain gives min(2, 1) = 1 and fill gives max(2, 1) =
	// 2.
	if (get("fitWith", "resize").equals("scale")) {
		setRotateScale(1d * pawi / getWidth(), 1d * pahe / getHeight(), 0);
		setCenter((int)(pawi / 2 + pax), (int)(pahe / 2 + pay));
	} else if (get("fitWith", "resize").equals("scaleY")) {
		setRotateScale(1d * pahe / getHeight(), 1d * pahe / getHeight(), 0);
		setCenter((int)(pawi / 2 + pax), (int)(pahe / 2 + pay));
	} else if (get("fitWith", "resize").equals("scaleX")) {
		setRotateScale(1d * pawi / getWidth(), 1d * pawi / getWidth(), 0);
		setCenter((int)(pawi / 2 + pax), (int)(pahe / 2 + pay));
	} else if (get("fitWith", "resize").equals("contain")) {
		double min = Math.min((1d * pawi / getWidth()), (1d * pahe / getHeight()));
		setRotateScale(min, min, 0);
		setCenter((int)(pawi / 2 + pax), (int)(pahe / 2 + pay));
	} else if (get("fitWith", "resize").equals("fill")) {
		double max = Math.max((1d * pawi / getWidth()), (1d * pahe / getHeight()));
		setRotateScale(max, max, 0);
		setCenter((int)(pawi / 2 + pax), (int)(pahe / 2 + pay));
	} else {
		setRotateScale(1, 1, 0);
		setFrame((int)pax, (int)pay, (int)pawi, (int)pahe);
		setCenter((int)(pawi / 2 + pax), (int)(pahe / 2 + pay));
	}

	if (info.has("z")) {
		setZ(info.optInt("z"));
	}
	super.layout();
   }

	public Dimension getPrefferedSize () {
		return new Dimension(frame.width, frame.height);
	}

	public int get (String key, int defaultValue) {
		return get(info, key, defaultValue);
	}

	/**
	 * Checks the "landscape" or "portrait" sub-object that matches the flag and falls back to jo
	 * itself only when that sub-object lacks the key. A key that is present there but holds a
	 * non-numeric value yields the default, not the top-level value.
	 */
	public int get (JSONObject jo, String key, int defaultValue) {
		try {
			if (landscape) {
				if (jo.has("landscape") && jo.getJSONObject("landscape").has(key)) {
					return jo.getJSONObject("landscape").optInt(key, defaultValue);
				}
			} else {
				if (jo.has("portrait") && jo.getJSONObject("portrait").has(key)) {
					return jo.getJSONObject("portrait").optInt(key, defaultValue);
				}
			}
		} catch (JSONException ex) {
			ex.printStackTrace();
		}
		return jo.optInt(key, defaultValue);
	}

	public boolean get (String key, boolean defaultValue) {
		return get(info, key, defaultValue);
	}

	public boolean get (JSONObject jo, String key, boolean defaultValue) {
		try {
			if (landscape) {
				if (jo.has("landscape") && jo.getJSONObject("landscape").has(key)) {
					return jo.getJSONObject("landscape").optBoolean(key, defaultValue);
				}
			} else {
				if (jo.has("portrait") && jo.getJSONObject("portrait").has(key)) {
					return jo.getJSONObject("portrait").optBoolean(key, defaultValue);
				}
			}
		} catch (JSONException ex) {
			ex.printStackTrace();
		}
		return jo.optBoolean(key, defaultValue);
	}

	public String get (String key, String defaultValue) {
		return get(info, key, defaultValue);
	}

	public String get (JSONObject jo, String key, String defaultValue) {
		try {
			if (landscape) {
				if (jo.has("landscape") && jo.getJSONObject("landscape").has(key)) {
					return jo.getJSONObject("landscape").optString(key, defaultValue);
				}
			} else {
				if (jo.has("portrait") && jo.getJSONObject("portrait").has(key)) {
					return jo.getJSONObject("portrait").optString(key, defaultValue);
				}
			}
		} catch (JSONException ex) {
			ex.printStackTrace();
		}
		return jo.optString(key, defaultValue);
	}

	@Override
	public void draw (Object gr) {
	}

	public void setLanguage (String lang) {
		for (JavaView child : childs)
			if (child instanceof MenuBaseComponent)
				((MenuBaseComponent)child).setLanguage(lang);
	}

	/**
	 * Searches direct children only and returns the first one whose "name" matches, or null.
	 */
	public MenuBaseComponent findSub (String name) {
		if (name != null) {
			for (int i = 0; i < childs.size(); i++) {
				JavaView c = childs.get(i);
				if (c instanceof MenuBaseComponent && name.equals(((MenuBaseComponent)c).info.optString("name"))) {
					return (MenuBaseComponent)c;
				}
			}
		}
		return null;
	}
}
