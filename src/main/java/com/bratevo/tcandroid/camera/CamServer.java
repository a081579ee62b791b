/*
 * Accepts TCP connections on one port and starts a new ServerHandler thread for each accepted
 * socket, passing itself so the handler can reach the client list, credentials and Preview. This
 * object's monitor guards the client list. StopServer clears the running flag and closes the
 * listener, so the blocked accept in run throws and the loop can end. It then closes every tracked
 * client and asks the Preview to drop its capture listeners.
 */
package com.bratevo.tcandroid.camera;

import com.bratevo.tcandroid.utils.Logger;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Iterator;
import java.util.LinkedList;

public class CamServer extends Thread
{
	private ServerSocket 	listener	= null;
	/**
	 * Volatile because run reads it on the server thread while StopServer writes it from another
	 * thread.
	 */
	private volatile boolean	running 	= true;

	private LinkedList<Socket> clientList = new LinkedList<>();

	private String  documentRoot;
	
	public Preview  preview;
	
	public String	strID;
	public String	strPW;
	
	public 	Logger	log = new Logger(getClass().getSimpleName(), Logger.Levels.DEBUG);

	public CamServer(String documentRoot, String strID, String strPW, int port, Preview preview) throws IOException 
	{
		log.print("[CamServer]CamServer()");

		this.documentRoot	= documentRoot;
		this.preview		= preview;
		// Registers back with the preview so its stop logic can check GetClientCnt before
		// releasing the camera.
		this.preview.setCamServer(this);
		this.strID			= strID;
		this.strPW			= strPW;

		clientList.clear();
		
		// Binding here means a port already in use fails the constructor with an IOException
		// before the thread is started.
		listener = new ServerSocket(port);
	}

	@Override
	public void run() 
	{
		log.print("[CamServer]run()");

		while (running)
		{
			try 
			{
				log.print("[CamServer]Waiting for connections");
				// Blocks until a client connects. Once StopServer closes the listener this throws,
				// the catch logs it, and the loop condition then ends the thread; any other
				// exception keeps it accepting.
				Socket socket = listener.accept();
				log.print("[CamServer]New connection from " + socket.getInetAddress().toString());

				(new ServerHandler(documentRoot, socket, this)).start();
				
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
				log.print("[CamServer]run() error : " + e);
			}
		}
		
		log.print("[CamServer]run() - end");
	}
	
	public synchronized void StopServer()
	{
		log.print("[CamServer]StopServer()");
		
		try 
		{
			running = false;

			listener.close();
			
			// Remove() shrinks the list, so always take the first socket
			while (GetClientCnt() > 0)
			{
				Socket socket = clientList.get(0);
				socket.close();
				Remove(socket);
			}
			
			// By this point the client list is empty, so the preview's scheduled stop finds zero
			// clients.
			preview.RemoveAllCaptureListener();
			
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
			log.print("[CamServer]StopServer() error : " + e);
		}
		finally
		{
			log.print("[CamServer]StopServer() - end");
		}
	}
	
	public synchronized void Remove(Socket socket)
	{
		log.print("[CamServer]Remove from Client List: " + socket.getInetAddress().toString());
		
		clientList.remove(socket);
	}
	
	public synchronized int GetClientCnt()
	{
		return clientList.size();
	}

	public synchronized void clearAllSocket() {
		try{
			for(int i=0;i<GetClientCnt();i++){
				Socket socket = clientList.get(i);
				socket.close();
			}
			clientList.clear();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public synchronized void addListSocket(Socket socket) {
		clientList.add(socket);
	}

	public synchronized void logListSocket(){
		log.print("[CamServer] logListSocket size : " + clientList.size());
		Iterator value = clientList.iterator();
		while (value.hasNext()) {
			Socket socket = (Socket) value.next();
			log.print("[CamServer] socket : " + socket);

		}
	}

	private void checkSocketList(Socket socket) {
		final String ip = socket.getInetAddress().toString();
		final int count = clientList.size();

		// Walk backwards so removals don't shift the remaining indices
		for(int i = count - 1; i >= 0; i--){
			String s = clientList.get(i).getInetAddress().toString();
			if(ip.equals(s)){
				clientList.remove(i);
			}
		}
	}
}
