package com.tallavex.android;

/**
 * Posts the stored events of the agent's logger when run; the agent queues it on its handler
 * thread.
 */
public class TallavexPoster implements Runnable {

	private final TallavexAgent _tallavexAgent;
	private final boolean _notCurrentProfile;
	private final boolean _closeDatabase;

	/**
	 * The delayed end-of-session post: every stored profile, the current one included, and the
	 * database is closed afterwards.
	 */
	public TallavexPoster(TallavexAgent tallavexAgent) {
		this(tallavexAgent, false, true);
	}

	/**
	 * As the one-argument form shows, false takes in the current profile and true closes the
	 * database after the post.
	 */
	public TallavexPoster(TallavexAgent tallavexAgent, boolean notCurrentProfile, boolean closeDatabase) {
		_tallavexAgent = tallavexAgent;
		_notCurrentProfile = notCurrentProfile;
		_closeDatabase = closeDatabase;
	}

	@Override
	public void run() {
		// Runs on the thread that took it from the agent's handler; the flags pass straight to
		// PostEvents.
		_tallavexAgent.tallavexLogger.PostEvents(_notCurrentProfile, _closeDatabase);
	}
}
