/*
 * Holds one public static handler field that any code may read or replace, and it is null until
 * assigned.
 */
package app.util2;

import j5.t_2$a;

public abstract class SharedHolder {

	public static t_2$a handler;
}
