/*
 * Callback receiving the clicked item and its index in the adapter's items.
 */
package app.list;

public interface OnItemClickListener<T> {
    void onItemClick(T item, int position);
}
