package es.qualefen.opengate.lang;

import java.rmi.Remote;
import java.rmi.RemoteException;

/** Interfaces of the tests (ClassHelper finds only top-level classes). */
public interface Greeter extends Remote {
	String greet(String name) throws RemoteException;
	int count() throws RemoteException;
	boolean isReady() throws RemoteException;
}
