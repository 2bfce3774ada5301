package com.galsario.remote.bean;

/**
 * A server group from the cloud list. It sits in the server list like a server (isGroup() is set
 * by its builder); connecting to it first asks the cloud for its members by gid.
 */
public class GroupBean extends ServerBean {
    private static final long serialVersionUID = 1L;

    private String gid;
    private String name;

    public GroupBean() {
        super();
    }

    public String getGid() {
        return gid;
    }

    public void setGid(String gid) {
        this.gid = gid;
    }

    public void setName(String name) {
        this.name = name;
    }
}
