package com.bratevo.tcandroid.module.appletv.dto;

/**
 * One Apple TV: the id and name AppleTvParser reads from an info or list reply. reset() returns
 * it to the empty state of a new one (no name), as after a HomeKit logout.
 */
public class AppleTvInfoDTO {
    private int id;
    private String name;

    public void setId(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void reset() {
        id = 0;
        name = null;
    }
}
