/*
 * Single-method callback that receives the index of an item to delete.
 */
package com.torrarel.listener;

public interface DeleteListener {

    void delete(int index);
}
