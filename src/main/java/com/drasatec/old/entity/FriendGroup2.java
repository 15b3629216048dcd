/*
 * Carries a string list named alpha alongside a list of Friend objects.
 */
package com.drasatec.old.entity;

import java.util.ArrayList;
import java.util.List;

public class FriendGroup2 {
    public ArrayList<String> alpha;
    public List<Friend> friends;
}
