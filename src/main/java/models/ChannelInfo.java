/*
 * Holds a channel's id and optional name. The one-argument constructor leaves name null.
 */
package models;

/**
 * 渠道信息
 */
public class ChannelInfo {
    /**
     * 渠道名称
     */
    public String name;
    /**
     * 渠道标识
     */
    public String id;

    public ChannelInfo(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public String getId() {
        return id;
    }

    public ChannelInfo(String id, String name) {
        this.id = id;
        this.name = name;
    }
}
