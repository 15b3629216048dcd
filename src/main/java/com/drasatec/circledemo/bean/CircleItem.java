/*
 * A circle post with its photos, likes and comments; the lists start empty rather than null.
 */
package com.drasatec.circledemo.bean;

import java.util.ArrayList;
import java.util.List;

public class CircleItem extends BaseBean {
    public String id;
    public String content;
    public String createTime;
    public User user;
    public List<String> photos = new ArrayList<>();
    public List<FavortItem> favorters = new ArrayList<>();
    public List<CommentItem> comments = new ArrayList<>();

    /** The id of the user's like on this post, or null. */
    public String getCurUserFavortId(String userId) {
        for (FavortItem item : favorters) {
            // Returns the first like whose user id matches; the result decides how the like button
            // toggles.
            if (item.user.id.equals(userId)) return item.id;
        }
        return null;
    }
}
