/*
 * Lays out child views end to end in a scrolling row or column inside a container that the user
 * drags with one pointer, flings with decaying momentum, or taps to pass a click to the view under
 * the finger. update computes each wrapped element's target center and scale into elementInfos and
 * resizes the container. runFast is registered with MenuMaster.addFastRunner and eases elements
 * toward those targets, shrinks away container children no longer listed, applies fling momentum
 * and refreshes the alpha fading. The Overlay sits above the container to catch motion events, and
 * container moves go through setContainerCenter, which clamps the scroll axis so the list stops at
 * its ends.
 */
package de.nornelin.menu.elements;

import de.nornelin.gen.GeneralMotionEvent;
import de.nornelin.gen.JavaView;
import de.nornelin.gen.JvPoint;
import de.nornelin.gen.Rectangle;
import de.nornelin.menu.FastRunner;
import de.nornelin.menu.MenuBaseComponent;
import de.nornelin.menu.MenuMaster;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public class ScrollList extends MenuBaseComponent implements FastRunner {
	/**
	 * Checks the visible children of v, turning (x,y) into each child's unscaled local point by
	 * subtracting the child's scaled left/top edge and dividing by its scale, and recurses into
	 * children that contain the point. A later matching child overwrites an earlier one, and a
	 * deeper hit replaces the containing child; null means nothing was hit. Example: child center
	 * x 100, width 80, scale 0.5 gives left edge 80, so x 90 becomes cX = (90-80)/0.5 = 20.
	 */
	public Hit hit(JavaView v, int x, int y) {
		Hit ret = null;
		for (int i = 0; i < v.childs.size(); i++) {
			JavaView it = v.childs.get(i);
			if (it.isVisible()) {
				int cX = (int) ((x - (it.getCenter().x - it.getWidth() * it.getScaleX() / 2.0)) / it.getScaleX());
				int cY = (int) ((y - (it.getCenter().y - it.getHeight() * it.getScaleY() / 2.0)) / it.getScaleY());
				if (cX >= 0 && cX < it.getWidth() && cY >= 0 && cY < it.getHeight()) {
					System.err.println(i + " " + cX + "," + cY + " " + it.getWidth() + "," + it.getHeight());
					Hit sub = null;
					if (!it.childs.isEmpty()) {
						sub = hit(it, cX, cY);
					}
					if (sub == null) {
						ret = new Hit(it, cX, cY);
					} else {
						ret = sub;
					}

				}
			}
		}
		return ret;
	}

	/**
	 * Result of hit: the view found and the point in that view's own unscaled coordinates.
	 */
	class Hit {
		public Hit(JavaView view, int x, int y) {
			super();
			this.view = view;
			this.x = x;
			this.y = y;
		}

		JavaView view;
		int x, y;

		@Override
		public String toString() {
			return "Hit [" + view + ", " + x + ", " + y + "]";
		}

	}

	/**
	 * dragDelta is the last MOVE step, moveDelta the fling velocity that runFast consumes,
	 * lastDrag the time of the last MOVE.
	 */
	JvPoint dragDelta = new JvPoint();
	JvPoint moveDelta = new JvPoint();
	long lastDrag = 0;

	boolean vertikal = true;
	boolean fadeOut = true;

	int space = 0;
	double speed = 100;
	double slots = 3;
	Vector<ListElement> elements = new Vector<ListElement>();
	/**
	 * Keyed by the ListElement wrappers held in elements, mapping each to its target position and
	 * scale.
	 */
	Hashtable<JavaView, ElementInfo> elementInfos = new Hashtable<>();
	Overlay overlay;
	ScrollListContainer container;

	/**
	 * x, y and scale are the targets written by update; centerXsoll and centerYsoll are the
	 * current animated center that runFast moves toward x and y, starting equal so a new element
	 * appears at its target.
	 */
	private class ElementInfo {
		ElementInfo(int x, int y, double scale) {
			centerXsoll = x;
			centerYsoll = y;
			set(x, y, scale);
		}

		void set(int x, int y, double scale) {
			this.x = x;
			this.y = y;
			this.scale = scale;
		}

		double scale;
		int x, y;
		double centerXsoll, centerYsoll;
	}

	/**
	 * Full-size view above the container that receives touches; only the first pointer is followed
	 * (touchId) until it lifts, and other pointers are ignored.
	 */
	private class Overlay extends JavaView {

		JvPoint centerStart;
		JvPoint last;
		JvPoint touchStart;
		long touchId = -1;
		boolean moved = false;

		@Override
		public void motionEvent(GeneralMotionEvent event) {
			switch (event.lastAction) {
			case GeneralMotionEvent.DOWN:
				if (touchId == -1) {
					touchId = event.lastId;
					touchStart = new JvPoint(event.lastX, event.lastY);
					last = new JvPoint(event.lastX, event.lastY);
					// Container position at touch down, so each MOVE places the container at start
					// plus total finger offset instead of summing steps.
					centerStart = new JvPoint(container.getCenter().x, container.getCenter().y);
					dragDelta.setLocation(0, 0);
					moveDelta.setLocation(0, 0);
					moved = false;
				}
				break;
			case GeneralMotionEvent.MOVE:

				if (touchId == event.lastId) {
					// More than 5 pixels from the start on either axis makes this a drag, so the
					// release will not be treated as a click.
					if (Math.abs(event.lastY - touchStart.y) > 5 || Math.abs(event.lastX - touchStart.x) > 5) {
						moved = true;
					}
					lastDrag = System.currentTimeMillis();
					dragDelta.setLocation(event.lastX - last.x, event.lastY - last.y);
					last = new JvPoint(event.lastX, event.lastY);
					if (vertikal) {
						setContainerCenter(container.getCenter().x, centerStart.y + (event.lastY - touchStart.y));
					} else {
						setContainerCenter(centerStart.x + (event.lastX - touchStart.x), container.getCenter().y);
					}
					calcAlphaForElements();

				}
				break;
			case GeneralMotionEvent.UP:
				if (touchId == event.lastId) {
					touchId = -1;
					if (moved) {
						// A fling starts if the last horizontal step is nonzero, or the last
						// vertical step is nonzero and came under 100 ms ago; its velocity is ten
						// times that step, e.g. a last dy of 8 gives moveDelta.y 80.
						if (dragDelta.x != 0
								|| (dragDelta.y != 0 && System.currentTimeMillis() - lastDrag < 100)) {
							moveDelta.setLocation(dragDelta.x * 10, dragDelta.y * 10);
							MenuMaster.addFastRunner(ScrollList.this);
						}
					} else {
						// handle click
						JvPoint ct = container.getCenter();
						Hit hit;
						// Converts overlay coordinates into container coordinates: the container's
						// top edge sits at ct.y - height/2. Example: height 1000, center y 300,
						// tap y 50 maps to 500 - 300 + 50 = 250.
						if (vertikal) {
							int x = event.lastX;
							int y = (container.getHeight() / 2 - ct.y) + event.lastY;
							hit = ScrollList.this.hit(container, x, y);
						} else {
							int x = (container.getWidth() / 2 - ct.x) + event.lastX;
							int y = event.lastY;
							hit = ScrollList.this.hit(container, x, y);
						}
						// Passes the tap to the hit view as two events at the local hit point,
						// carrying action values 0 then 1.
						if (hit != null) {
							GeneralMotionEvent gme = new GeneralMotionEvent();
							gme.event(event.lastId, hit.x, hit.y, event.lastScreenX, event.lastScreenY,
									0, System.currentTimeMillis());
							hit.view.motionEvent(gme);
							gme.event(event.lastId, hit.x, hit.y, event.lastScreenX, event.lastScreenY,
									1, System.currentTimeMillis());
							hit.view.motionEvent(gme);
						}
					}
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Overlay gets z 1 and the container z 0 so touches reach the overlay first.
	 */
	public ScrollList(JSONObject o) {
		super(o);
		vertikal = get("vertikal", true);
		fadeOut = get("fadeOut", true);
		space = get("space", 0);
		speed = get("speed", 100);
		slots = get("slots", 3);
		overlay = new Overlay();
		overlay.setZ(1);
		addView(overlay);
		container = new ScrollListContainer();
		container.setZ(0);
		addView(container);
	}

	/**
	 * Wraps any view in a component first sized to that view's frame; ScrollListContainer.layout
	 * later assigns its frame, and layout passes through to the wrapped view.
	 */
	private class ListElement extends MenuBaseComponent {
		public ListElement(JavaView element) {
			super(new JSONObject());
			addView(element);
			setFrame(0, 0, element.frame.width, element.frame.height);
			this.element = element;
		}

		@Override
		public void layout() {
			element.layout();
		}

		JavaView element;
	}

	/**
	 * Builds each "subs" entry by reflection from this package name plus its "type" through a
	 * JSONObject constructor, calling create on it; a failing entry is printed and skipped while
	 * the rest continue, and update then places everything.
	 */
	@Override
	public void create() {
		ArrayList<ListElement> elements = new ArrayList<>();
		try {
			JSONArray jp = this.info.optJSONArray("subs");
			if (jp != null) {
				for (int i = 0; i < jp.length(); i++) {
					try {
						Class<?> c = Class
								.forName("de.nornelin.menu.elements." + jp.optJSONObject(i).optString("type"));
						Constructor<?> constructor = c.getConstructor(JSONObject.class);
						MenuBaseComponent ob = (MenuBaseComponent) constructor
								.newInstance(jp.optJSONObject(i));
						ob.create();
						elements.add(new ListElement(ob));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		this.elements.addAll(elements);
		update();
	}

	@Override
	public void setLanguage(String lang) {
		for (int i = 0; i < elements.size(); i++) {
			ListElement le = elements.get(i);
			if (le.element instanceof MenuBaseComponent) {
				((MenuBaseComponent) le.element).setLanguage(lang);
			}
		}
	}

	public int size() {
		return elements.size();
	}

	public void addElements(JavaView... elements) {
		addElements(this.elements.size(), elements);
	}

	/**
	 * layout runs before update so the new wrappers have frames when update measures them. When
	 * the list was empty, the container is sent to 0 on the scroll axis, which setContainerCenter
	 * clamps.
	 */
	public void addElements(int index, JavaView... elements) {
		ArrayList<ListElement> toAdd = new ArrayList<>();
		for (JavaView element : elements) {
			toAdd.add(new ListElement(element));
		}
		boolean recenter = this.elements.isEmpty();
		this.elements.addAll(index, toAdd);
		layout();
		if (recenter) {
			if (vertikal) {
				setContainerCenter(container.getCenter().x, 0);
			} else {
				setContainerCenter(0, container.getCenter().y);
			}
		}
		update();
	}

	/**
	 * Finds the wrapper by identity; nothing changes if the view is absent or already at index.
	 * index is used after removal, so it is the final position.
	 */
	public void moveElement(int index, JavaView element) {
		int cur = -1;
		ListElement le = null;
		for (int i = 0; i < this.elements.size(); i++) {
			le = this.elements.get(i);
			if (element == le.element) {
				cur = i;
				break;
			}
		}
		if (cur > -1 && cur != index) {
			this.elements.remove(cur);
			this.elements.add(index, le);
			update();
		}

	}

	public void moveElement(int fromIndex, int toIndex) {
		moveElement(toIndex, elements.get(fromIndex).element);
	}

	/**
	 * Removes the first wrapper of each view and its ElementInfo; the wrapper stays in the
	 * container, and runFast shrinks it out because it is no longer listed.
	 */
	public void removeElements(JavaView... elements) {
		boolean update = false;
		for (JavaView view : elements) {
			for (int i = 0; i < this.elements.size(); i++) {
				ListElement le = this.elements.get(i);
				if (view == le.element) {
					this.elements.remove(i);
					elementInfos.remove(le);
					update = true;
					break;
				}
			}
		}
		if (update)
			update();
	}

	public void removeElement(int index) {
		elements.remove(index);
		update();
	}

	/**
	 * Places elements end to end on the scroll axis, each scaled so its cross size fills the list,
	 * and stores its center as a target. New elements join the container at their target with
	 * scale 0.001 so runFast grows them in. Example vertical: width 300, element 100x50 gives
	 * scale 3, length 150, center y 75; the next starts at 150 plus height/100*space.
	 */
	public void update() {
		try {
			double width = getWidth();
			double height = getHeight();

			double x = vertikal ? (int) (width / 2.0) : 0;
			double y = vertikal ? 0 : (int) (height / 2.0);
			int oldWidth = container.getWidth();
			int oldHeight = container.getHeight();
			for (int i = 0; i < elements.size(); i++) {
				JavaView element = elements.get(i);
				double scale;
				double add;
				if (vertikal) {
					scale = width / element.getWidth();
					// Spacing goes only between elements, not before the first.
					if (y > 0) {
						y += (int) (height / 100 * space);
					}

					add = scale * element.getHeight();
					y += add / 2.0;
				} else {
					scale = height / element.getHeight();
					if (x > 0) {
						x += (int) (width / 100 * space);
					}
					add = scale * element.getWidth();
					x += add / 2.0;
				}

				ElementInfo ei = elementInfos.get(element);
				if (ei == null) {
					ElementInfo newInfo = new ElementInfo((int) x, (int) y, scale);
					element.setCenter((int) x, (int) y);
					element.setScale(0.001);
					container.addView(element);
					elementInfos.put(element, newInfo);
				} else {
					ei.set((int) x, (int) y, scale);
				}

				if (vertikal) {
					y += add / 2.0;
				} else {
					x += add / 2.0;
				}

			}

			// y is now the total list length; without fadeOut the container is at least as tall as
			// the list view.
			if (vertikal) {
				if (!fadeOut)
					y = Math.max(y, getHeight());
				if (container.getWidth() != getWidth() || container.getHeight() != (int) y) {
					JvPoint center = container.getCenter();
					boolean initial;
					// initial is true when the container's cross-axis center is not yet at the
					// middle of the list view.
					if (center.getX() != getWidth() / 2) {
						initial = true;
					} else {
						initial = false;
					}

					container.setFrame(0, 0, getWidth(), (int) y);
					// A list shorter than the view asks for the container's top edge at 0.
					if (getHeight() > y) {
						setContainerCenter((getWidth() / 2), (int) (y / 2.0));
					} else {
						// When the length changed, the center moves by half the growth so the top
						// edge stays put and visible content does not jump: height 1000 to 1200
						// with center 300 becomes 400, top stays at -200.
						if (!initial) {
							int newHeight = container.getHeight();
							if (oldHeight != newHeight) {
								if (newHeight > getHeight()) {
									setContainerCenter(center.x, center.y + (newHeight - oldHeight) / 2);
								}
							}
						}
					}
				}
			} else {
				if (!fadeOut)
					x = Math.max(x, getWidth());
				if (container.getHeight() != getHeight() || container.getWidth() != (int) x) {
					JvPoint center = container.getCenter();
					boolean initial;
					if (center.getY() != getHeight() / 2) {
						initial = true;
					} else {
						initial = false;
					}

					container.setFrame(0, 0, (int) x, getHeight());
					if (getWidth() > x) {
						setContainerCenter((int) (x / 2.0), (getHeight() / 2));
					} else {
						if (!initial) {
							int newWidth = container.getWidth();
							if (oldWidth != newWidth) {
								if (newWidth > getWidth()) {
									setContainerCenter(center.x + (newWidth - oldWidth) / 2, center.y);
								}
							}
						}
					}
				}
			}
			MenuMaster.addFastRunner(this);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean runFast() {
		boolean keepRunning = false;
		try {
			// speed is a percentage; 100 gives 1.0, which reaches every target in one call.
			double speed = this.speed / 100.0;
			ArrayList<JavaView> childs = new ArrayList<>(container.childs);
			int i;
			for (i = 0; i < elements.size(); i++) {
				JavaView element = elements.get(i);
				ElementInfo ei = elementInfos.get(element);
				childs.remove(element);
				if (ei != null) {
					double deltaX = 0, deltaY = 0;
					// Each call covers the fraction speed of the remaining distance, e.g. speed
					// 0.2 and 50 left moves 10. X snaps once the step is under 1 pixel, Y once the
					// remaining distance is under 0.01.
					if (ei.centerXsoll != ei.x) {
						deltaX = (ei.x - ei.centerXsoll) * speed;
						if (Math.abs(deltaX) < 1) {
							deltaX = ei.x - ei.centerXsoll;
						} else {
							keepRunning = true;
						}
					}
					if (ei.centerYsoll != ei.y) {
						deltaY = (ei.y - ei.centerYsoll) * speed;
						if (Math.abs(deltaY / speed) < 0.01) {
							deltaY = ei.y - ei.centerYsoll;
						} else {
							keepRunning = true;
						}
					}
					if ((deltaX != 0 || deltaY != 0)) {
						ei.centerXsoll += deltaX;
						ei.centerYsoll += deltaY;
					}
					JvPoint c = element.getCenter();
					if (c.x != (int) (ei.centerXsoll) || c.y != (int) (ei.centerYsoll)) {
						element.setCenter((int) (ei.centerXsoll), (int) (ei.centerYsoll));
					}

					// Scale eases the same way and snaps within 0.01.
					double deltaScale = ei.scale - element.getScaleX();
					if (Math.abs(deltaScale) < 0.01) {
						element.setScale(ei.scale);
					} else {
						element.setScale(element.getScaleX() + deltaScale * speed);
						element.setBounds(0, 0, element.getWidth(), element.getHeight());
						keepRunning = true;
					}
				}
			}
			// Container children still left here are not listed; each call multiplies their scale
			// by (1 - 2*speed), e.g. 0.6 at speed 0.2, and at or below 0.001 removeView is called
			// on them.
			for (i = 0; i < childs.size(); i++) {
				JavaView oldElement = childs.get(i);
				double scale = oldElement.getScaleX();
				if (scale <= 0.001) {
					oldElement.removeView(null);
				} else {
					oldElement.setScale(scale - scale * speed * 2);
					keepRunning = true;
				}

			}
			calcAlphaForElements();
			// Each call moves the container by 2.5% of the fling velocity, truncated, and decays
			// it by 1%: 80 gives a step of 2 and then 79. The fling ends when the step truncates
			// to 0 (below 40), and stops continuing once clamping cuts the move short at an end.
			if (vertikal) {
				if (moveDelta.y == 0 || moveDelta.y == 0)
					return keepRunning;
				int d = (int) (moveDelta.y * 0.025);
				if (d == 0) {
					moveDelta.y = 0;
				} else {
					moveDelta.y = (int) (moveDelta.y * 0.99);
					int y = container.getCenter().y + d;
					setContainerCenter(container.getCenter().x, y);
					if (container.getCenter().y == y) {
						keepRunning = true;
					}
				}
			} else {
				if (moveDelta.x == 0 || moveDelta.x == 0)
					return keepRunning;
				int d = (int) (moveDelta.x * 0.025);
				if (d == 0) {
					moveDelta.x = 0;
				} else {
					moveDelta.x = (int) (moveDelta.x * 0.99);
					int x = container.getCenter().x + d;
					setContainerCenter(x, container.getCenter().y);
					if (container.getCenter().x == x) {
						keepRunning = true;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return keepRunning;
	}

	@Override
	public void runFastRemoved() {
	}

	@Override
	public void runFastAdded() {
	}

	/**
	 * visRect is the visible window in container coordinates. Alpha follows a sine over the
	 * window, inset by a quarter element size at the start and shortened by half, times 1.2 and
	 * clamped to [0,1]. Example: height 1000, element 200 gives top visRect.y+50 and span 900; a
	 * center 450 past top gets sin 90° = 1.
	 */
	public void calcAlphaForElements() {
		if (fadeOut) {
			Rectangle visRect = new Rectangle((container.getCenter().x - container.getWidth() / 2) * -1,
					(container.getCenter().y - container.getHeight() / 2) * -1, getWidth(), getHeight());
			for (int i = 0; i < container.childs.size(); i++) {
				JavaView le = container.childs.get(i);
				JvPoint c = le.getCenter();
				if (vertikal) {
					double top = visRect.y + le.getHeight() / 4;
					double height = visRect.height - le.getHeight() / 2;
					le.setAlpha((float) Math.min(1, Math.max(0, Math.sin(Math.toRadians((180.0 / height) * (c.y - top))) * 1.2)));
				} else {
					double left = visRect.x + le.getWidth() / 4;
					double width = visRect.width - le.getWidth() / 2;
					le.setAlpha((float) Math.min(1, Math.max(0, Math.sin(Math.toRadians((180.0 / width) * (c.x - left))) * 1.2)));

				}
			}
		} else {
			for (int i = 0; i < container.childs.size(); i++) {
				JavaView le = container.childs.get(i);
				le.setAlpha(1);
			}
		}
	}

	/**
	 * Fits the overlay to the list and recomputes targets; after a frame change one runFast step
	 * at speed 100 jumps elements to their targets instead of animating.
	 */
	@Override
	public void layout() {
		super.layout();
		boolean frameChanged = false;
		if (overlay.getWidth() != getWidth() || overlay.getHeight() != getHeight()) {
			overlay.setFrame(0, 0, getWidth(), getHeight());
			frameChanged = true;
		}

		overlay.setCenter(getWidth() / 2, getHeight() / 2);

		update();
		if (frameChanged) {
			double speed = this.speed;
			this.speed = 100;
			runFast();
			this.speed = speed;
		}
	}

	/**
	 * Sets each wrapper's frame; rows = slots*H/W makes H/rows equal W/slots, so each element is
	 * W/slots minus spacing long. Example: width 300, slots 3, space 0 gives 100 per element at
	 * i*100.
	 */
	private class ScrollListContainer extends JavaView {
		public ScrollListContainer() {
		}

		@Override
		public void layout() {
			for (int i = 0; i < elements.size(); i++) {
				ListElement le = elements.get(i);
				if (vertikal) {
					double rows = (slots * ScrollList.this.getHeight()) / ScrollList.this.getWidth();
					double sp = ((double) ScrollList.this.getHeight() * space) / 100.0;
					double height = (ScrollList.this.getHeight() / rows) - sp;
					le.setFrame(0, (int) (i * (height + sp)), ScrollList.this.getWidth(), (int) height);
				} else {
					double cols = (slots * ScrollList.this.getHeight()) / ScrollList.this.getWidth();
					double sp = ((double) ScrollList.this.getWidth() * space) / 100.0;
					double width = (ScrollList.this.getHeight() / cols) - sp;
					le.setFrame((int) (i * (width + sp)), 0, (int) width, ScrollList.this.getHeight());
				}
				le.layout();
			}
		}

	}

	/**
	 * Only the scroll axis is clamped; the cross axis keeps the container's current value. With
	 * fadeOut, i is half the first wrapper's size, so either end's first or last element can reach
	 * the overlay's middle. Without fadeOut the container must cover the overlay: height 1200 over
	 * 800 keeps y in [-200, 600].
	 */
	public void setContainerCenter(int cx, int cy) {
		int x = container.getCenter().x;
		int y = container.getCenter().y;
		if (vertikal) {
			if (fadeOut) {
				int i;
				if (elements.isEmpty()) {
					i = 0;
				} else {
					i = elements.get(0).getHeight() / 2;
				}
				y = Math.min(container.getHeight() / 2 + overlay.getHeight() / 2 - i,
						Math.max(-container.getHeight() / 2 + overlay.getHeight() / 2 + i, cy));
			} else {
				y = Math.min(container.getHeight() / 2,
						Math.max(-container.getHeight() / 2 + overlay.getHeight(), cy));
			}
		} else {
			if (fadeOut) {
				int i;
				if (elements.isEmpty()) {
					i = 0;
				} else {
					i = elements.get(0).getWidth() / 2;
				}
				x = Math.min(container.getWidth() / 2 + overlay.getWidth() / 2 - i,
						Math.max(-container.getWidth() / 2 + overlay.getWidth() / 2 + i, cx));

			} else {
				x = Math.min(container.getWidth() / 2,
						Math.max(-container.getWidth() / 2 + overlay.getWidth(), cx));

			}
		}
		container.setCenter(x, y);

	}

}
