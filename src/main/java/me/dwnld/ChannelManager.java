/*
 * Holds one process-wide current Channel in a lazily created singleton; callers read or replace
 * it, and null means none is set.
 */
package me.dwnld;

import me.dwnld.core.models.Channel;

/**
 * Holds the channel chosen in the menu.
 */
public class ChannelManager {

    private static ChannelManager sInstance;

    private Channel mCurrentChannel;

    /**
     * Synchronized, so concurrent first calls still create only one instance.
     */
    public static synchronized ChannelManager getInstance() {
        if (sInstance == null) {
            sInstance = new ChannelManager();
        }
        return sInstance;
    }

    private ChannelManager() {
    }

    public Channel getCurrentChannel() {
        return mCurrentChannel;
    }

    public void setCurrentChannel(Channel channel) {
        mCurrentChannel = channel;
    }
}
