/*
 * Multiplexes channels over one connection's conversation, following the branches taken when
 * StreamTransfer.guard is zero. Inbound frames are queued by submit onto a static executor, and
 * handleFrame joins them into Exchanges keyed by message id and acknowledges each complete one. A
 * complete exchange on channel id 0 is parsed as a Message and routed by call id to a Channel; any
 * other exchange goes to the channel that owns its channel id. Outbound data goes through
 * transfer, which stamps message and ack ids, may register a waiter that completeFuture releases,
 * and waits for the acknowledgement. Channels are held weakly in handlesByKey under both their id
 * and their key.
 */
package com.bravirel.session;

import com.bravirel.common.Guid;
import com.bravirel.jbuddy.ClientConnection;
import com.bravirel.jbuddy.msn.Connection;
import com.bravirel.markup.BlockingValue;
import com.bravirel.markup.ThreadPool;
import com.bravirel.comm.protocol.message.Codec;
import com.bravirel.comm.protocol.message.Message;
import com.bravirel.comm.protocol.message.Notice;
import com.bravirel.comm.protocol.message.Request;
import com.bravirel.comm.protocol.message.Response;
import com.bravirel.comm.protocol.session.events.ChannelListener;
import com.bravirel.comm.protocol.session.model.Exchange;
import com.bravirel.comm.protocol.session.model.Frame;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class Session extends StreamTransfer {

	/**
	 * Static, so the frames of every Session are queued on this one executor; submit is its only
	 * user here.
	 */
	private static ThreadPool executor = new ThreadPool(1, true);

	/**
	 * Filled lazily by the field initializer of listeners when the first Session is built, then
	 * reused by later ones.
	 */
	static Class listenerClass;
	private static final String[] strings;

	static {
		// The entries are used by index: 0 is the method that opens a channel, 1 is the address
		// returned without a connection, 8 is the listener class name, and the rest are
		// IOException messages.
		String[] decoded = new String[10];
		decoded[0] = decode("");
		decoded[1] = decode("");
		decoded[2] = decode("");
		decoded[3] = decode("");
		decoded[4] = decode("");
		decoded[5] = decode("");
		decoded[6] = decode("");
		decoded[7] = decode("");
		decoded[8] = decode("");
		decoded[9] = decode("");
		strings = decoded;
	}

	private Connection connection;
	private String userName;
	private String token;

	private ChannelListener listener;
	private Map pendingFutures = new HashMap();
	private Map exchangesById = new HashMap();
	private Map handlesByKey = new HashMap();

	private int sessionIdSeq;
	private int requestIdSeq;
	private int noticeIdSeq;

	/**
	 * The constructor casts this object's dispatcher to ChannelListener, and fireChannelOpened
	 * calls that dispatcher.
	 */
	private com.bravirel.markup.Channel listeners = new com.bravirel.markup.Channel(Session.listenerClass == null ? (Session.listenerClass = Session.loadClass(Session.strings[8])) : Session.listenerClass);

	public Session(Connection connection, String userName, String token) {
		int guard = StreamTransfer.guard;
		this.listener = (ChannelListener)this.listeners.getDispatcher();
		this.connection = connection;
		this.userName = userName;
		this.token = token;
		this.setBufferSize(1202);
		Random random = new Random();
		// nextInt(Integer.MAX_VALUE) gives 0 to MAX_VALUE-1, and adding one keeps each sequence in
		// 1..MAX_VALUE, never 0. This matters because an ack id of 0 means unset in transfer.
		this.sessionIdSeq = random.nextInt(Integer.MAX_VALUE) + 1;
		this.requestIdSeq = random.nextInt(Integer.MAX_VALUE) + 1;
		this.noticeIdSeq = random.nextInt(Integer.MAX_VALUE) + 1;
		if(guard != 0) {
			ClientConnection.counter++;
		}
	}

	public Connection getConnection() {
		return this.connection;
	}

	public String getUserName() {
		return this.userName;
	}

	public String getAddress() {
		Connection connection = this.connection;
		if(StreamTransfer.guard == 0 && connection == null) {
			return Session.strings[1];
		}

		return connection.getAddress();
	}

	public String getToken() {
		return this.token;
	}

	public void addListener(ChannelListener listener) {
		this.listeners.add(listener);
	}

	public void removeListener(ChannelListener listener) {
		this.listeners.remove(listener);
	}

	/**
	 * Queues with a null channel, so handleFrame resolves the channel from the frame's own channel
	 * id.
	 */
	public void prepare(Frame frame) throws IOException {
		this.submit((Channel)null, frame);
	}

	protected void fireChannelOpened(Channel handle) {
		this.listener.channelOpened(handle);
	}

	protected void handleFrame(Channel handle, Frame frame) throws IOException {
		int guard = StreamTransfer.guard;
		// Keeps only flag bit 2, so flags of 0x12 give 2 and the frame is treated as an
		// acknowledgement.
		int messageId = frame.getFlags() & 2;
		if(guard == 0) {
			// acknowledgements only release a waiting sender
			if(messageId != 0) {
				this.completeFuture(frame);
				return;
			}

			messageId = frame.getMessageId();
		}

		int channelId = frame.getChannelId();
		Exchange exchange = this.findExchange(messageId);
		int streaming = channelId;
		if(guard == 0) {
			if(channelId != 0) {
				// A nonzero channel id replaces any channel passed in. An id with no registered
				// channel, or whose channel has been collected, is rejected with strings[4].
				handle = this.findHandleById(frame.getChannelId());
				if(handle == null) {
					throw new IOException(Session.strings[4]);
				}
			}

			streaming = (frame.getFlags() & 0x1000030) != 0 ? 1 : 0;
		}

		int flags = frame.getFlags();
		if(guard != 0) {
			streaming = flags;
		} else if(flags == 16777216) {
			streaming = 0;
		}

		if(guard == 0 && exchange == null) {
			OutputStream out;
			// The first frame of a stream writes straight into the channel's own output stream.
			// Only one stream may be open per channel at a time, and a closed channel is refused.
			// Other data is buffered in memory for parsing.
			if(streaming != 0) {
				if(handle.isClosed()) {
					throw new IOException(Session.strings[2]);
				}

				if(handle.getOutputStream() != null) {
					throw new IOException(Session.strings[3]);
				}

				handle.setOutputStream(handle.openOutputStream());
				out = handle.getOutputStream();
				handle.beginTransfer();
			} else {
				out = new ByteArrayOutputStream();
			}

			exchange = new Exchange(frame, out);
			// An exchange complete in one frame is never stored, so removeExchange below finds
			// nothing to remove.
			if(!exchange.isComplete()) {
				this.storeExchange(exchange);
			}
		} else {
			exchange.add(frame);
		}

		boolean toSession;
		if(guard == 0) {
			if(!exchange.isComplete()) {
				return;
			}

			// Removed before the ack and delivery, so a later frame that reuses this message id
			// starts a new exchange.
			this.removeExchange(messageId);
			if(frame.needsAck()) {
				if(handle != null) {
					handle.sendAck(frame);
				} else {
					this.sendHeader(frame);
				}
			}

			// setFinished(true) comes first, so finish closes the output stream without logging
			// the channel out.
			if(streaming != 0) {
				handle.setFinished(true);
				handle.finish();
			}

			// Only exchanges on channel id 0 are parsed as session messages; all others are handed
			// to the channel's receive.
			toSession = channelId == 0;
		} else {
			toSession = !exchange.isComplete();
		}

		if(toSession) {
			try {
				this.receiveExchange(exchange);
			} catch (Exception e) {
				// rethrow lets checked exceptions from routing leave this method unchanged,
				// although it declares only IOException.
				throw Session.<RuntimeException>rethrow(e);
			}

			if(guard == 0) {
				return;
			}
		}

		handle.receive(exchange);
	}

	protected void submit(Channel handle, Frame frame) throws IOException {
		// Frames are handled in the executor's order. SessionTask prints failures, so the caller
		// of submit never sees them.
		SessionTask task = new SessionTask(this, handle, frame);
		executor.execute(task);
	}

	protected synchronized void registerHandle(Channel handle) throws IOException {
		if(StreamTransfer.guard == 0) {
			// the map holds weak references, so compare their referents
			for(Object ref : this.handlesByKey.values()) {
				if(((Reference)ref).get() == handle) {
					throw new IOException(Session.strings[7]);
				}
			}

			// The id comes from the notice sequence and the key from newUniqueKey; storeHandle
			// still rejects any collision with an existing entry.
			handle.setId(this.nextNoticeId());
			handle.setKey(this.newUniqueKey());
		}

		this.storeHandle(handle);
	}

	protected synchronized void onHandleClosed(Channel handle) {
		// Reached from Channel.logout. It is synchronized like registerHandle, so removing both
		// map entries cannot overlap with a registration.
		this.unregisterHandle(handle);
	}

	protected void transfer(Frame frame, InputStream in, long length) throws IOException {
		this.transfer((Channel)null, frame, in, length);
	}

	protected void transfer(Channel handle, Frame frame, InputStream in, long length) throws IOException {
		int guard = StreamTransfer.guard;
		// Each transfer uses a fresh message id. The waiter is stored under that id, and the
		// finally block removes it whether the transfer succeeds, times out or throws.
		int sessionId = this.nextSessionId();
		frame.setMessageId(sessionId);
		int ackId = frame.getAckId();
		boolean expectResponse = ackId != 0;
		if(guard == 0) {
			if(ackId == 0) {
				// A zero ack id means unset and is filled from the request sequence, so the frame
				// always carries a nonzero one.
				frame.setAckId(this.nextRequestId());
			}

			expectResponse = frame.needsAck();
		}

		BlockingValue waiter = null;
		try {
			if(expectResponse) {
				waiter = new BlockingValue();
				// Registered before any data is sent, so an acknowledgement that arrives during
				// sending still finds its waiter.
				this.putFuture(sessionId, waiter);
			}

			// Only a channel that reports a direct link sends its own data. Otherwise copyStream
			// carries it through the session.
			boolean direct = guard != 0 || (handle != null && handle.isDirect());
			if(direct) {
				handle.sendData(frame, in, length);
			}

			if(!direct || guard != 0) {
				this.copyStream(frame, in, length);
			}

			if(guard == 0 && expectResponse) {
				// Waits up to 5000 ms. A null result counts as no acknowledgement and fails the
				// transfer with strings[9].
				Object reply = waiter.getWithTimeout(5000L);
				if(reply == null) {
					throw new IOException(Session.strings[9]);
				}
			}
		} finally {
			if(expectResponse) {
				this.takeFuture(sessionId);
			}
		}
	}

	protected boolean sendChunk(Frame frame) throws IOException {
		// Sends through the conversation the connection keeps for this session's token, and
		// reports that send's result.
		boolean success = this.connection.getConversation(this.token).send(this.token, frame);
		return success;
	}

	private void putFuture(int id, BlockingValue future) {
		// Only a weak reference is stored, so the map does not keep the waiter alive. The waiter
		// local in transfer holds it while waiting.
		this.pendingFutures.put(new Integer(id), new WeakReference(future));
	}

	private BlockingValue takeFuture(int id) {
		Reference ref = (Reference)this.pendingFutures.remove(new Integer(id));
		Object value = ref;
		if(StreamTransfer.guard == 0) {
			if(value == null) {
				return null;
			}

			value = ref.get();
		}

		return (BlockingValue)value;
	}

	private void storeExchange(Exchange exchange) {
		int id = exchange.getFrame().getMessageId();
		this.exchangesById.put(new Integer(id), exchange);
	}

	private Exchange findExchange(int id) {
		return (Exchange)this.exchangesById.get(new Integer(id));
	}

	private void removeExchange(int id) {
		this.exchangesById.remove(new Integer(id));
	}

	private void storeHandle(Channel handle) throws IOException {
		Integer id = new Integer(handle.getId());
		// Integer ids and String keys share one map without clashing. A channel with id 7 and key
		// k is stored as 7→ref and k→ref, and a duplicate of either is rejected.
		if(this.handlesByKey.containsKey(id)) {
			throw new IOException(Session.strings[6]);
		} else {
			String name = handle.getKey();
			if(this.handlesByKey.containsKey(name)) {
				throw new IOException(Session.strings[5]);
			} else {
				// Both entries share one WeakReference. Once the channel is collected, lookups
				// return null and it is treated as unknown.
				WeakReference ref = new WeakReference(handle);
				this.handlesByKey.put(id, ref);
				this.handlesByKey.put(name, ref);
			}
		}
	}

	private Channel findHandle(String name) {
		Reference ref = (Reference)this.handlesByKey.get(name);
		Object value = ref;
		if(StreamTransfer.guard == 0) {
			if(value == null) {
				return null;
			}

			value = ref.get();
		}

		return (Channel)value;
	}

	private Channel findHandleById(int id) {
		Reference ref = (Reference)this.handlesByKey.get(new Integer(id));
		Object value = ref;
		if(StreamTransfer.guard == 0) {
			if(value == null) {
				return null;
			}

			value = ref.get();
		}

		return (Channel)value;
	}

	private void unregisterHandle(Channel handle) {
		this.handlesByKey.remove(new Integer(handle.getId()));
		this.handlesByKey.remove(handle.getKey());
	}

	private synchronized int nextSessionId() {
		int id = this.sessionIdSeq;
		// Wraps without reaching 0 or a negative value: a sequence at MAX_VALUE returns 2147483647
		// and the next call returns 1.
		if(StreamTransfer.guard == 0 && this.sessionIdSeq == Integer.MAX_VALUE) {
			this.sessionIdSeq = 1;
			return id;
		}

		this.sessionIdSeq++;
		return id;
	}

	private synchronized int nextRequestId() {
		int id = this.requestIdSeq;
		if(StreamTransfer.guard == 0 && this.requestIdSeq == Integer.MAX_VALUE) {
			this.requestIdSeq = 1;
			return id;
		}

		this.requestIdSeq++;
		return id;
	}

	private synchronized String newUniqueKey() {
		int guard = StreamTransfer.guard;
		while(true) {
			// A fresh Guid is drawn until its text is not already a key in handlesByKey.
			String key = Guid.create().toString();
			while(!this.handlesByKey.containsKey(key)) {
				if(guard == 0) {
					return key;
				}
			}
		}
	}

	private synchronized int nextNoticeId() {
		int id = this.noticeIdSeq;
		if(StreamTransfer.guard == 0 && this.noticeIdSeq == Integer.MAX_VALUE) {
			this.noticeIdSeq = 1;
			return id;
		}

		this.noticeIdSeq++;
		return id;
	}

	private void receiveExchange(Exchange exchange) throws Exception {
		int streamType = exchange.getFrame().getFlags();
		// Only flags of 0 or 0x1000000 are parsed as a Message; other complete exchanges reach no
		// handler here.
		if((StreamTransfer.guard == 0 && streamType == 0) || streamType == 16777216) {
			Message message = new Message();
			message.parse(exchange.getData());
			this.dispatch(message);
		}
	}

	private void dispatch(Message message) throws Exception {
		Codec codec = Codec.from(message);
		int messageType = message.getType();
		// Type 0 is parsed as a request and type 1 as a response; any other type is dropped.
		if(StreamTransfer.guard == 0 && messageType == 0) {
			Request request = new Request();
			request.parseFirstLine(message.getFirstLine());
			this.routeRequest(message, request, codec);
			return;
		}

		if(messageType == 1) {
			Response response = new Response();
			response.parseFirstLine(message.getFirstLine());
			this.routeResponse(message, response, codec);
		}
	}

	private void routeRequest(Message message, Request request, Codec codec) throws Exception {
		String method = request.getMethod();
		// A request with the method in strings[0] and a Notice codec first creates a channel, and
		// then the request is still looked up by call id.
		boolean opensChannel = method.equals(Session.strings[0]);
		if(StreamTransfer.guard == 0 && opensChannel) {
			opensChannel = codec instanceof Notice;
		}

		if(opensChannel) {
			this.openChannel(message, request, (Notice)codec);
		}

		Channel handle = this.findHandle(message.getCallId());
		if(StreamTransfer.guard == 0 && handle == null) {
			return;
		}

		handle.handleRequest(message, request, codec);
	}

	private void openChannel(Message message, Request request, Notice notice) throws Exception {
		// handleRequest runs before storeHandle because it sets the key from the call id, and
		// storeHandle indexes the channel under that key.
		Channel handle = Channel.create(this, notice.getSessionId());
		handle.handleRequest(message, request, notice);
		this.storeHandle(handle);
		this.fireChannelOpened(handle);
	}

	private void routeResponse(Message message, Response response, Codec codec) throws Exception {
		Channel handle = this.findHandle(message.getCallId());
		if(StreamTransfer.guard == 0 && handle == null) {
			return;
		}

		handle.handleResponse(message, response, codec);
	}

	private void completeFuture(Frame frame) {
		// The ack frame's ack id picks the waiter, and setting TRUE ends the wait in transfer. A
		// waiter that is unknown or already collected is ignored.
		BlockingValue waiter = this.takeFuture(frame.getAckId());
		if(StreamTransfer.guard == 0 && waiter == null) {
			return;
		}

		waiter.set(Boolean.TRUE);
	}

	/**
	 * Turns ClassNotFoundException into the unchecked NoClassDefFoundError, so it can be called
	 * from a field initializer.
	 */
	static Class loadClass(String cls) {
		try {
			return Class.forName(cls);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

	// strings are stored XOR-masked with a five-character key
	private static String decode(String masked) {
		char[] chars = masked.toCharArray();
		for(int i = 0; i < chars.length; i++) {
			int key;
			switch(i % 5) {
				case 0:
					key = 29;
					break;
				case 1:
					key = 98;
					break;
				case 2:
					key = 86;
					break;
				case 3:
					key = 108;
					break;
				default:
					key = 38;
					break;
			}
			chars[i] = (char)(chars[i] ^ key);
		}

		return new String(chars).intern();
	}

	// passes checked exceptions of the message handlers on unchanged
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// The cast to T is unchecked and erased, so the original Throwable is thrown as it is. The
		// RuntimeException return type lets callers write throw.
		throw (T)thrown;
	}

}
