/*
 * Callback through which tag views report a tapped tag, passed as a TagObject.
 */
package cn.fenbedex.fensib.chat.search;

import unnamed.TagObject;

public interface TagClickListener {

    public void onTagClick(TagObject tagObject);
}
