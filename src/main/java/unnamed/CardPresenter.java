package unnamed;

import android.view.View;
import android.view.ViewGroup;

/**
 * Shows cards over a host view: a card is added on top of the bound container and taken off again
 * when dismissed. The builder names the view cards are anchored to and the container they go in.
 */
public class CardPresenter {

    private final View anchor;
    private final ViewGroup container;

    private CardPresenter(View anchor, ViewGroup container) {
        this.anchor = anchor;
        this.container = container;
    }

    public View getAnchor() {
        return anchor;
    }

    public void show(View card) {
        if (container == null || card == null) {
            return;
        }
        if (card.getParent() instanceof ViewGroup) {
            ((ViewGroup) card.getParent()).removeView(card);
        }
        container.addView(card);
    }

    public void dismiss(View card) {
        if (container != null && card != null) {
            container.removeView(card);
        }
    }

    public static class Builder {
        private final View anchor;
        private ViewGroup container;

        public Builder(View anchor) {
            this.anchor = anchor;
        }

        /** The container cards are added to (a ViewGroup; other views take no cards). */
        public Builder bind(View container) {
            this.container = container instanceof ViewGroup ? (ViewGroup) container : null;
            return this;
        }

        public CardPresenter build() {
            return new CardPresenter(anchor, container);
        }
    }
}
