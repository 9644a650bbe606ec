/*
 * Stand-in for the HuaFuBao SDK's listener (billing is not here).
 */
package com.umpay.huafubao;

public interface HuafubaoListener {
	boolean onError(int number, String message);
}
