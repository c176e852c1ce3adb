/** Stand-in for the Umeng share SDK (not served by any registry): the board row that was chosen. */
package com.umeng.socialize.shareboard;

public class SnsPlatform {
}
