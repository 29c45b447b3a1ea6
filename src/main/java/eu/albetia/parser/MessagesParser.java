/*
 * Fetches a message list, a single message or a team message list from the message endpoints,
 * chosen by a type index, and parses the reply into Messages. The constructor stores the type and
 * the optional filter parameter. parseXml uses both to decide which label Messages is built with,
 * before the object reads itself from the pull parser.
 */
package eu.albetia.parser;

import eu.albetia.exception.AlbetiaException;
import eu.albetia.pojo.Messages;
import eu.albetia.util.Log;

import java.io.IOException;
import java.io.StringReader;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class MessagesParser extends AlbetiaParser {

	public static final int TYPE_MESSAGE_LIST=0;
	public static final int TYPE_MESSAGE_ITEM=1;
	public static final int TYPE_MESSAGE_TEAM=2;
	/**
	 * Indexed by the TYPE_MESSAGE_ constants, so the order must match 0, 1 and 2.
	 */
	private static final String[] TYPE_URLS={
		"message/messagelist",
		"message/message",
		"message/teammessagelist"
	};
	/**
	 * Has the same length and order as TYPE_URLS, and supplies the request method for each type.
	 */
	private static final int[] TYPE_METHODS=new int[3];
	
	public static  String PARAM_ID="id";
	public static  String PARAM_PAGE="page";
	public static  String PARAM_PAGESIZE="pagesize";
	public static  String PARAM_FILTER="filter";
	public static  String VALUE_RECEIVED="RECEIVED";
	public static  String VALUE_SENT="SENT";	
	public static  String VALUE_COMMENTED="COMMENTED";
	public static  String VALUE_TEAMMESSAGE="TEAMMESSAGE";
	public static  String VALUE_SINGLEMESSAGE="VALUESINGLEMESSAGE";

	protected int type=TYPE_MESSAGE_LIST;
	protected String filter=null;

	/**
	 * type must be 0 to 2, or the lookups throw. filter is null when params lacks "filter".
	 */
	public MessagesParser(int type, Map<String, String> params, String sessionID) {
		super("http://api.albetia.eu/"+TYPE_URLS[type], params,sessionID,TYPE_METHODS[type]);
		filter=params.get(PARAM_FILTER);
		this.type=type;		
	}

	@Override
	public Messages parse()throws AlbetiaException
	{
			try
			{
					String  xml=getContent();
					Log.v(this.getClass().getName(),"Got content");
					return parseXml(xml);
			}
			catch(AlbetiaException error)
			{
					throw error;
			}
	}

	public Messages parseXml(String xml)
	throws AlbetiaException {
			try
			{
					XmlPullParserFactory factory=XmlPullParserFactory.newInstance();
					factory.setNamespaceAware(true);
					XmlPullParser xpp=factory.newPullParser();
					xpp.setInput(new StringReader(xml));					
					// Type wins over filter. Type 2 with filter "SENT" gives
					// Messages(VALUE_TEAMMESSAGE), type 0 with "SENT" gives Messages("SENT"), and
					// type 0 with no filter uses the no-argument constructor.
					Messages response;
					if (type == TYPE_MESSAGE_TEAM) {
						response=new Messages(VALUE_TEAMMESSAGE);			
					} else if (type == TYPE_MESSAGE_ITEM) {
						response = new Messages(VALUE_SINGLEMESSAGE);
					} else if (filter!=null) {
						response = new Messages(filter);
					} else {
						response = new Messages();
					}
					response.getMessageFromXPP(xpp);
					return response;

			}
			catch(XmlPullParserException error)
			{
					// Pull-parser errors become AlbetiaException "eu.albetia.parserexception" and
					// read errors become "eu.albetia.ioexception".
					throw new AlbetiaException(error,"eu.albetia.parserexception",null);
			} catch (IOException error)
			{
					throw new AlbetiaException(error,"eu.albetia.ioexception",null);
			}
	}
}
