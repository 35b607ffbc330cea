/*
 * Data for one card row with an icon resource, title, description and unread count, built through
 * a fluent builder.
 */
package bean;

import androidx.annotation.DrawableRes;

public class CardEntity {

    @DrawableRes
    public int icon;
    public String title;
    public String desc;
    public int unreadCount;

    public static CardEntityBuilder newBuilder() {
        return new CardEntityBuilder();
    }

    public static class CardEntityBuilder {
        private final CardEntity cardEntity;

        private CardEntityBuilder() {
            this.cardEntity = new CardEntity();
        }

        public CardEntityBuilder withIcon(@DrawableRes int resId) {
            cardEntity.icon = resId;
            return this;
        }

        public CardEntityBuilder withTitle(String title) {
            cardEntity.title = title;
            return this;
        }

        public CardEntityBuilder withDesc(String desc) {
            cardEntity.desc = desc;
            return this;
        }

        public CardEntityBuilder withUnreadCount(int unreadCount) {
            cardEntity.unreadCount = unreadCount;
            return this;
        }

        /**
         * Returns the builder's single instance rather than a copy, so calling build twice yields
         * the same object and later with calls change an entity already handed out.
         */
        public CardEntity build() {
            return cardEntity;
        }
    }
}
