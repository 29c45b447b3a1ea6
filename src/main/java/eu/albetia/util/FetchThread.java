/*
 * Runs one parser request off the main thread. It persists a good response and broadcasts the
 * action, or broadcasts an error intent when parsing fails. When started by a UserService, it
 * raises that service's pending-request count first and lowers it at the end.
 */
package eu.albetia.util;

import android.content.Context;
import android.content.Intent;

import eu.albetia.exception.AlbetiaException;
import eu.albetia.parser.AlbetiaParser;
import eu.albetia.pojo.ContentValuesBasedPojo;
import eu.albetia.pojo.Response;
import eu.albetia.service.UserService;

public class FetchThread extends Thread {

	protected String action;
	protected AlbetiaParser parser;
	protected Context context;
	protected UserService originService;

	public FetchThread(String action, AlbetiaParser parser, Context ctx) {
		super();
		this.action = action;
		this.parser = parser;
		this.context = ctx;
		// Only a UserService context gets its pending-request count updated.
		if (ctx instanceof UserService) {
			originService = (UserService) ctx;
		}
	}

	@Override
	public void run() {
		AlbetiaException error = null;
		Response response = null;

		if (originService != null)
			originService.incrementPendingRequests();

		parser.doPreAction(context);
		try {
			response = parser.parse();
		} catch (AlbetiaException e) {
			error = e;
		}
		// Success needs both no exception and an empty error list in the response.
		if (error == null && response.errors.size() <= 0) {
			response.persist(context);

			// Only the "eu.albetia.comment" action carries an "itemcount" extra, and only when the
			// content values hold one.
			if (response instanceof ContentValuesBasedPojo
					&& action
							.equals("eu.albetia.comment")) {
				// we handle the "itemcount" extra

				ContentValuesBasedPojo cvbp = (ContentValuesBasedPojo) response;
				Intent i = new Intent();
				i.setAction(action);
				Integer itemCount = cvbp.getCv().getAsInteger("itemcount");
				if (itemCount != null) {
					i.putExtra("itemcount", itemCount);
				}
				context.sendBroadcast(i);
			} else {
				Intent i = new Intent();
				i.setAction(action);
				context.sendBroadcast(i);
			}
			parser.doPostAction(context, true);
		} else {
			// Carries either the thrown exception or the response's error list; response is null
			// when parse threw.
			context.sendBroadcast(AlbetiaIntents.createErrorIntent(action,
					error, response == null ? null : response.errors, context));
			parser.doPostAction(context, false);
		}
		if (originService != null)
			originService.decrementPendingRequest();
		// No Runnable was given to this thread, so Thread.run here does nothing.
		super.run();
	}
}
