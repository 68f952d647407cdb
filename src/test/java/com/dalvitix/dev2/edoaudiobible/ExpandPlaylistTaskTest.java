/*
 * Checks that the task fetching stream statistics reads a comma-separated page served at /7.html
 * on the stream URI's host and port. It must deliver exactly one StreamMetadata to its listener on
 * the main looper. The load helper waits for the background work and then drains the main looper,
 * so the callback has arrived before anything is asserted.
 */
package com.dalvitix.dev2.edoaudiobible;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ExpandPlaylistTaskTest
{
	/**
	 * JUnit makes a new instance for each test, so both lists start empty and load can expect
	 * exactly one entry after its run.
	 */
	private final List<StreamMetadata> results = new ArrayList<StreamMetadata>();
	private final List<Boolean> onUiThread = new ArrayList<Boolean>();

	private StreamMetadata load(String uri) throws Exception
	{
		ExpandPlaylistTask task = new ExpandPlaylistTask(new MetadataListener()
		{
			@Override
			public void onStreamMetadata(StreamMetadata metadata)
			{
				results.add(metadata);
				onUiThread.add(Looper.myLooper() == Looper.getMainLooper());
			}
		});
		// get() only waits for the background part; the listener is reached through the main
		// looper, so without the idle below the results list would still be empty.
		task.execute(uri).get();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, results.size());
		assertEquals(Boolean.TRUE, onUiThread.get(0));
		return results.get(0);
	}

	@Test
	public void readsTheStatsBesideTheStream() throws Exception
	{
		HttpServer host = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		host.createContext("/7.html", new HttpHandler()
		{
			@Override
			public void handle(HttpExchange exchange) throws java.io.IOException
			{
				// Six numbers, then the title: 3 current, 1 status, 9 peak, 32 max, 5 unique, 128
				// bitrate. The title keeps its own comma, so everything after the sixth comma must
				// stay one string.
				byte[] page = "<html><body>3,1,9,32,5,128,Artist - Song, Live</body></html>".getBytes("UTF-8");
				exchange.sendResponseHeaders(200, page.length);
				exchange.getResponseBody().write(page);
				exchange.close();
			}
		});
		host.start();
		try
		{
			// Only /7.html has a handler; the statistics are read from that page on the same host
			// and port as /stream.
			StreamMetadata metadata = load("http://127.0.0.1:" + host.getAddress().getPort() + "/stream");
			assertEquals(3, metadata.getCurrentListeners());
			assertEquals(1, metadata.getStatus());
			assertEquals(9, metadata.getPeakListeners());
			assertEquals(32, metadata.getMaxListeners());
			assertEquals(5, metadata.getUniqueListeners());
			assertEquals(128, metadata.getBitrate());
			assertEquals("Artist - Song, Live", metadata.getSongTitle());
		}
		finally
		{
			host.stop(0);
		}
	}

	@Test
	public void aHostThatDoesNotAnswerGivesEmpty() throws Exception
	{
		// Port 0 picks a free loopback port, and closing the socket right away leaves nothing
		// listening there.
		ServerSocket socket = new ServerSocket(0, 0, InetAddress.getLoopbackAddress());
		int port = socket.getLocalPort();
		socket.close();
		// assertSame: a fetch that gets no answer must hand over the shared empty() instance, not
		// a new object.
		assertSame(StreamMetadata.empty(), load("http://127.0.0.1:" + port + "/stream"));
	}
}
