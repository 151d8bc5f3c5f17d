/*
 * Dialog-answer callback: receives an index and whether the user confirmed.
 */
package com.valdevio.tcont;

public interface inqInterface
{
	 void inqRes(int Ind,boolean confirm);
}
