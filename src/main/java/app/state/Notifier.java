package app.state;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Observers are held by soft references and keyed by getKey(), with at most one observer per key.
 */
public class Notifier {

	public interface Observer {

		String getKey();

		void update(Notifier observable, String key, Object arg);
	}

	public boolean changed = false;

	public final List<SoftReference<Observer>> observers;
	public final List<String> observerKeys;

	public Notifier() {
		observers = new ArrayList<SoftReference<Observer>>();
		observerKeys = new ArrayList<String>();
	}

	/**
	 * A repeated key replaces the old observer and moves it to the end, keeping observers and
	 * observerKeys index-aligned.
	 */
	public synchronized void addObserver(Observer observer) {
		if (observer == null) {
			throw new NullPointerException();
		}
		String key = observer.getKey();
		if (!observerKeys.contains(key)) {
			observerKeys.add(key);
			observers.add(new SoftReference<Observer>(observer));
		} else {

			int index = observerKeys.indexOf(key);
			if (-1 != index) {
				if (observers.size() > index) {
					observers.remove(index);
				}
				observerKeys.remove(index);

			}

			observerKeys.add(key);
			observers.add(new SoftReference<Observer>(observer));
		}
	}

	public synchronized boolean hasChanged() {
		return changed;
	}

	public synchronized void markChanged() {
		changed = true;
	}

	public List<SoftReference<Observer>> toDeleted = null;

	/**
	 * Does nothing unless markChanged was called since the last pass; the flag is cleared before
	 * any observer runs.
	 */
	public void notifyObservers(String eventName, Object arg) {
		synchronized (this) {
			if (toDeleted == null) {
				toDeleted = new ArrayList<SoftReference<Observer>>();
			}
			Object[] arrLocal;
			synchronized (this) {
				if (!hasChanged())
					return;
				arrLocal = observers.toArray();
				clearChanged();
			}
			toDeleted.clear();
			// Iterates a snapshot, newest first, so observers added during update are not called
			// in this pass.
			for (int i = arrLocal.length - 1; i >= 0; i--) {
				SoftReference<Observer> ref = (SoftReference<Observer>) arrLocal[i];
				Observer observer = ref.get();
				if (observer == null) {
					toDeleted.add(ref);
				} else {
					observer.update(this, eventName, arg);
				}
			}

			observers.removeAll(toDeleted);

			// observerKeys is rebuilt from surviving observers so it lines up by index with
			// observers again.
			observerKeys.clear();
			synchronized (this) {
				Iterator<SoftReference<Observer>> iter = observers.iterator();
				while (iter.hasNext()) {
					SoftReference<Observer> ref = iter.next();
					Observer observer = ref.get();
					if (observer == null) {
						iter.remove();
						continue;
					} else {
						observerKeys.add(observer.getKey());
					}
				}
			}
		}
	}

	public synchronized void clearChanged() {
		changed = false;
	}
}
