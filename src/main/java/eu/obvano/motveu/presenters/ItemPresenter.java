/*
 * Contract for presenters that inflate a list row's view holder, then fill it from one O object.
 */
package eu.obvano.motveu.presenters;

import android.view.ViewGroup;

import eu.obvano.motveu.utils.ClickableViewHolder;

public interface ItemPresenter<O> {
    ClickableViewHolder createViewHolder(ViewGroup parent);

    void bindViewHolder(ClickableViewHolder viewHolder, O object);
}
