// Stand-in for the server's install utilities: the checked error that they throw.
package com.novell.application.install.util;

public class InstallException extends Exception {
	public InstallException(String message) {
		super(message);
	}
}
