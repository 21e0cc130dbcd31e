// Stand-in for the HTTP client library com.caoustc.okhttplib, written for this project.
// e_2: whoever sends requests under a key (the screens); f_2 cancels them by that key.
package com.caoustc.okhttplib.a;

public interface e_2 {

	/** The key the owner's requests are tagged with. */
	String a();
}
