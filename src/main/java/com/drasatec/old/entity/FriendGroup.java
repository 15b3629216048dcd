/*
 * Tracks a group's name together with total and online member counts, which callers raise one at a
 * time. Equality is by name.
 */
package com.drasatec.old.entity;

import java.util.Objects;

/**
 * 类描述： 分组实体类
 * 功能详细描述： 主要显示每个分组中的名称及组员个数
 */
public class FriendGroup
{
    private String name;
    private int total;
    private int online;

    public String toString()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public int getTotal() {
        return total;
    }

    public int getOnline() {
        return online;
    }

    public void addOnline()
    {
        online++;
    }

    public void addTotal()
    {
        total++;
    }

    public boolean equals(Object obj)
    {
        if (obj instanceof FriendGroup)
        {
            FriendGroup other = (FriendGroup)obj;
            // Two distinct groups are equal only when both names are non-null and equal, so two
            // unnamed groups are never equal. Any object that isn't a FriendGroup falls through to
            // Object.equals, which returns false.
            return this == other || name != null && other.name != null && Objects.equals(name, other.name);
        }
        return super.equals(obj);
    }
}
