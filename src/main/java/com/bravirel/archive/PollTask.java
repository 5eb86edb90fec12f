package com.bravirel.archive;

import com.bravirel.markup.ObjectWrapper;
import java.util.TimerTask;

/**
 * Timer task that stops its session and dispatches an event wrapping the
 * session's state.
 */
public class PollTask extends TimerTask {
    private final PollingSession holder;

    protected PollTask(PollingSession holder) {
        super();
        this.holder = holder;
    }

    public void run() {
        PollingSession.stopSelf(holder);
        holder.events.dispatch(new ObjectWrapper(PollingSession.getStateOf(holder)));
    }
}
