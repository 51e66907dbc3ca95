/*
 * Provides one shared Kotlin two-argument combiner. It drops its first argument and returns the
 * second cast to Category, so a zip with a trigger passes the category through unchanged.
 */
package eu.obvano.motveu.viewmodel;

import eu.obvano.motveu.model.Category;

import kotlin.jvm.functions.Function2;

// Ignores the trigger value and returns the category unchanged
public final class CategoryPassthroughFunction implements Function2 {
    public final static CategoryPassthroughFunction INSTANCE = new CategoryPassthroughFunction();

    private CategoryPassthroughFunction() {}

    @Override
    public final Object invoke(Object trigger, Object value) {
        Category category = (Category)value;
        return category;
    }
}
