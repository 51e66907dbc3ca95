/*
 * Holds one immutable bottom sheet action: an id, a title, an icon resource, an ordering value, an
 * intent and a type. It is built either through the public constructor or through Builder. A
 * Builder can only come from newPrimary, which sets type 1, or from newSecondary, which sets type
 * 2. Its setters chain, and build copies the current values into a new action, so one builder can
 * produce several actions.
 */
package eu.obvano.motveu.utils;

import android.content.Intent;

public class BottomSheetAction {

    public static class Builder {

        private Intent intent;
        private int iconResId;
        private int implicitOrder;
        private int id;
        private String title;
        private int type;

        /**
         * Private so that every builder starts from one of the two factories with its type already
         * set.
         */
        private Builder() {
        }

        public static Builder newPrimary() {
            Builder builder = new Builder();
            builder.type = 1;
            return builder;
        }

        public static Builder newSecondary() {
            Builder builder = new Builder();
            builder.type = 2;
            return builder;
        }

        /**
         * Any field that was never set keeps its default: zero for id, icon and order, and null
         * for title and intent.
         */
        public BottomSheetAction build() {
            return new BottomSheetAction(type, id, title, iconResId, implicitOrder, intent);
        }

        public Builder iconResId(int iconResId) {
            this.iconResId = iconResId;
            return this;
        }

        public Builder id(int id) {
            this.id = id;
            return this;
        }

        public Builder implicitOrder(int implicitOrder) {
            this.implicitOrder = implicitOrder;
            return this;
        }

        public Builder intent(Intent intent) {
            this.intent = intent;
            return this;
        }

        public Builder title(String title) {
            this.title = title;
            return this;
        }
    }

    private final int id;
    private final int iconResId;
    private final int implicitOrder;
    private final Intent intent;
    private final String title;
    private final int type;

    /**
     * Unlike Builder, this constructor accepts any type value, not only 1 or 2.
     */
    public BottomSheetAction(int type, int id, String title, int iconResId, int implicitOrder, Intent intent) {
        this.type = type;
        this.id = id;
        this.title = title;
        this.iconResId = iconResId;
        this.implicitOrder = implicitOrder;
        this.intent = intent;
    }

    public int getIconResId() {
        return iconResId;
    }

    public int getId() {
        return id;
    }

    public int getImplicitOrder() {
        return implicitOrder;
    }

    public Intent getIntent() {
        return intent;
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }

    @Override
    public String toString() {
        // The title is printed in quotes and the intent through its own toString, so a null title
        // shows as 'null'.
        return "BottomSheetAction{" +
                "type=" + type +
                ", id=" + id +
                ", title='" + title + '\'' +
                ", iconResId=" + iconResId +
                ", implicitOrder=" + implicitOrder +
                ", intent=" + intent +
                '}';
    }
}
