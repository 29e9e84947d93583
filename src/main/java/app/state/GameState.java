package app.state;

public class GameState extends Notifier {

	public String label;

	public volatile int orientation;

	public boolean ignoreChange = false;

	public volatile boolean paused = false;

	public boolean assistLineOpen = false;

	public boolean assistLineActive = false;

	public boolean skipNextOrientation = false;

	public boolean trialMode = false;

	public int lastOrientation = -1;
	public long lastTimestamp = -1;
	public long lastElapsed = -1;

	/** Server time check: seconds from the time server, and 1 when a trial may begin. */
	public volatile long sysTime;
	public volatile long lastTime;
	public volatile int timeValid = 0;

	public GameState() {
	}

	/**
	 * Returns true only when the orientation really changed and observers were told; a pending
	 * skip swallows exactly one change and leaves the old value.
	 */
	public synchronized boolean setOrientation(int ori) {
		if (ori != orientation) {
			if (skipNextOrientation) {
				skipNextOrientation = false;
				return false;
			}

			orientation = ori;
			// markChanged must come first, because notifyObservers returns without notifying
			// unless the changed flag is set.
			markChanged();
			notifyObservers("orientation", ori);
			return true;
		}
		return false;
	}

	public void setTrialMode(boolean trialMode) {
		if (this.trialMode != trialMode) {
			this.trialMode = trialMode;
			markChanged();
			notifyObservers("trial_mode_changed", null);
		}
	}

	public void pause() {
		if (!paused) {
			paused = true;
			markChanged();
			notifyObservers("game_state", "pause");
		}
	}

	public void resume() {
		if (paused) {
			paused = false;
			markChanged();
			notifyObservers("game_state", "resume");
		}
	}

	public boolean isPaused() {
		return paused;
	}

	/**
	 * Notifies even when the value is unchanged, and keeps the active flag equal to open.
	 */
	public void setAssistLineOpen(boolean open) {
		this.assistLineOpen = open;
		assistLineActive = open;
		markChanged();
		notifyObservers("assistLineOpenState", null);
	}
}
