/*
 * Contract with one refresh method that returns a boolean result.
 */
package com.valdevio.tcont;

interface inq_intrfc
{
	boolean refresh();
}
