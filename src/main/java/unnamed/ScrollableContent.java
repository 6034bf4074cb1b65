package unnamed;

/**
 * Content of a page pager that scrolls sideways itself: the pager asks its canScrollHorizontally
 * before it lets a sideways swipe close the page.
 */
public interface ScrollableContent {
}
