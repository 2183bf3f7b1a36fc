/*
 * Stand-in for MicroEmulator's event dispatcher (microemu-midp 2.0.4): the queue of the display's
 * events (paints, keys, pointer, show and hide notices, callSerially runnables) and the
 * "event-thread" that runs them in order. The library's own class tests its pending paint event
 * under one lock and clears it under another, so a repaint() from any thread but the event
 * thread (the app's start, the server worker's replies) could throw a NullPointerException and
 * end what called it. This class, which comes first on the class path, takes its place: the
 * queue, the pending paint event and the paint under way are guarded by this one object.
 */
package org.microemu.device.ui;

import org.microemu.device.DeviceFactory;

public class EventDispatcher implements Runnable {
	public static final String EVENT_DISPATCHER_NAME = "event-thread";

	/** The most paints a second; 0 or less: no limit. */
	public static int maxFps = -1;

	private volatile boolean cancelled;

	private Event head;

	private Event tail;

	/** The paint event waiting in the queue, into which further repaints are merged. */
	private PaintEvent scheduledPaintEvent;

	/** The paint event that the event thread is running. */
	private PaintEvent painting;

	private long lastPaintEventTime;

	public void run() {
		while (!cancelled) {
			Event event;
			synchronized (this) {
				while (head == null && !cancelled) {
					try {
						wait();
					} catch (InterruptedException e) {
						return;
					}
				}
				if (cancelled) {
					return;
				}
				event = head;
				head = event.next;
				if (head == null) {
					tail = null;
				}
			}
			if (event instanceof PaintEvent && maxFps > 0) {
				long rest = lastPaintEventTime + 1000 / maxFps - System.currentTimeMillis();
				if (rest > 0) {
					try {
						Thread.sleep(rest);
					} catch (InterruptedException e) {
						return;
					}
				}
			}
			synchronized (this) {
				if (event instanceof PaintEvent) {
					scheduledPaintEvent = null;
					painting = (PaintEvent) event;
					lastPaintEventTime = System.currentTimeMillis();
				}
			}
			try {
				event.run();
			} catch (Throwable e) {
				e.printStackTrace();
			}
			synchronized (this) {
				painting = null;
				notifyAll();
			}
		}
	}

	public final void cancel() {
		cancelled = true;
		synchronized (this) {
			notifyAll();
		}
	}

	/** Queues the event; a paint event while another waits only widens that one. */
	public synchronized void put(Event event) {
		if (event instanceof PaintEvent) {
			if (scheduledPaintEvent != null) {
				scheduledPaintEvent.merge((PaintEvent) event);
				return;
			}
			scheduledPaintEvent = (PaintEvent) event;
		}
		post(event);
	}

	public void put(Runnable runnable) {
		put(new RunnableEvent(runnable));
	}

	/** Waits until the paint events queued so far have been painted. */
	public synchronized void serviceRepaints() {
		while ((scheduledPaintEvent != null || painting != null) && !cancelled) {
			try {
				wait();
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	protected synchronized void post(Event event) {
		if (tail == null) {
			head = event;
		} else {
			tail.next = event;
		}
		tail = event;
		notifyAll();
	}

	public abstract class Event implements Runnable {
		Event next;
	}

	public final class PaintEvent extends Event {
		private int x;

		private int y;

		private int width;

		private int height;

		public PaintEvent(int x, int y, int width, int height) {
			this.x = x;
			this.y = y;
			this.width = width;
			this.height = height;
		}

		public void run() {
			DeviceFactory.getDevice().getDeviceDisplay().repaint(x, y, width, height);
		}

		/** Widens this area to hold the other's too. */
		public final void merge(PaintEvent other) {
			int right = Math.max(x + width, other.x + other.width);
			int bottom = Math.max(y + height, other.y + other.height);
			x = Math.min(x, other.x);
			y = Math.min(y, other.y);
			width = right - x;
			height = bottom - y;
		}
	}

	class RunnableEvent extends Event {
		private Runnable runnable;

		public RunnableEvent(Runnable runnable) {
			this.runnable = runnable;
		}

		public void run() {
			runnable.run();
		}
	}

	public final class ShowNotifyEvent extends RunnableEvent {
		public ShowNotifyEvent(Runnable runnable) {
			super(runnable);
		}
	}

	public final class HideNotifyEvent extends RunnableEvent {
		public HideNotifyEvent(Runnable runnable) {
			super(runnable);
		}
	}

	public final class PointerEvent extends RunnableEvent {
		public PointerEvent(Runnable runnable, short type, int x, int y) {
			super(runnable);
		}
	}
}
