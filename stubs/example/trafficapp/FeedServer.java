package example.trafficapp;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the traffic feed's server, which can't be had here: an HTTP server on 127.0.0.1
 * that serves traffic-CITY.xml from a folder, only to a request whose Basic authorization matches
 * the given user:password (401 otherwise), and 404 for a file the folder lacks.
 */
public class FeedServer implements HttpHandler
{
	private final Path folder;
	private final String authorization;
	private final HttpServer server;
	/** How many requests came in. */
	public final AtomicInteger requests = new AtomicInteger();

	public FeedServer( Path folder, String userPassword ) throws IOException
	{
		this.folder = folder;
		authorization = "Basic " + Base64.getEncoder().encodeToString( userPassword.getBytes( StandardCharsets.UTF_8 ) );
		server = HttpServer.create( new InetSocketAddress( InetAddress.getLoopbackAddress(), 0 ), 0 );
		server.createContext( "/", this );
		server.start();
	}

	/** The address that stands before traffic-CITY.xml. */
	public String url()
	{
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	public void stop()
	{
		server.stop( 0 );
	}

	@Override
	public void handle( HttpExchange exchange ) throws IOException
	{
		requests.incrementAndGet();
		String name = exchange.getRequestURI().getPath().substring( 1 );
		byte[] body = null;
		int code = 200;
		if( !authorization.equals( exchange.getRequestHeaders().getFirst( "Authorization" ) ) )
			code = 401;
		else if( !name.matches( "traffic-[a-z]+\\.xml" ) || !Files.isRegularFile( folder.resolve( name ) ) )
			code = 404;
		else
			body = Files.readAllBytes( folder.resolve( name ) );

		exchange.getResponseHeaders().set( "Content-Type", "application/xml; charset=utf-8" );
		exchange.sendResponseHeaders( code, body == null ? -1 : body.length );
		if( body != null )
			exchange.getResponseBody().write( body );
		exchange.close();
	}
}
