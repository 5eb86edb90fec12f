/*
 * Counts other running instances that share a name on the local network by sending UDP requests
 * and tallying distinct hosts that answer, then starts daemon threads that answer such requests
 * from others. discoverPeers cleans the name and derives three ports from it through
 * KeyChecksum.computeChecks. It sends the requests, reads replies on a private socket and returns
 * the count. Replies echo the request stamp plus 17. The static fields instanceName, hostName and
 * serverTimeout, set by discoverPeers, are what the responder threads later put into their
 * replies.
 */
package com.bravirel.codec;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.util.StringTokenizer;
import java.util.Vector;

public class DiscoveryThread extends Thread {

	private static boolean datagramEnabled;

	private static boolean multicastEnabled;

	private static final String primaryGroupAddress;

	private static final String secondaryGroupAddress;

	private static final int MIN_LENGTH = 1;

	private static final int ROUNDS = 3;

	private static final long SEND_INTERVAL = 333L;

	private static final long REPLY_WAIT = 3000L;

	private static final long RETRY_DELAY = 5000L;

	private static String instanceName;

	private static String hostName;

	/**
	 * Sent as the last token of every request and reply, and subtracted from maxInstances in the
	 * limit check.
	 */
	private static int serverTimeout;

	/**
	 * Port this responder listens on: the base port for plain datagram threads, or base port plus
	 * 1 for multicast threads.
	 */
	int port = -1;

	/**
	 * A null value makes run bind its own DatagramSocket on port instead.
	 */
	MulticastSocket multicastSocket = null;

	private static final String[] messages;

	static {
		String[] strings = new String[7];
		secondaryGroupAddress = decode("");
		primaryGroupAddress = decode("");
		strings[0] = decode("");
		strings[1] = decode("");
		strings[2] = decode("");
		strings[3] = decode("");
		strings[4] = decode("");
		strings[5] = decode("");
		strings[6] = decode("");
		messages = strings;
		datagramEnabled = true;
		multicastEnabled = true;
		instanceName = "";
		hostName = "";
		serverTimeout = 1;
	}

	DiscoveryThread(int port, MulticastSocket multicastSocket) {
		this.port = port;
		this.multicastSocket = multicastSocket;
	}

	// 검색 요청을 받아 요청한 쪽으로 응답 패킷을 보낸다
	public void run() {
		DatagramSocket datagramSocket = null;
		// Multicast threads are already bound, so they listen at once; datagram threads must bind
		// first, further down the loop.
		boolean listening = multicastSocket != null;
		while (true) {
			if (listening) {
				try {
					byte[] buffer = new byte[254];
					DatagramPacket requestPacket = new DatagramPacket(buffer, buffer.length);
					if (multicastSocket == null)
						datagramSocket.receive(requestPacket);
					else
						multicastSocket.receive(requestPacket);

					String text = new String(requestPacket.getData(), 0, requestPacket.getLength());
					StringTokenizer tokenizer = new StringTokenizer(text);
					// The first token (the name) is skipped, so a responder answers any name that
					// reaches its port.
					tokenizer.nextToken();
					int stamp = Integer.parseInt(tokenizer.nextToken());
					String replyHost = tokenizer.nextToken();
					int replyPort = Integer.parseInt(tokenizer.nextToken());
					// The optional fifth token is parsed but ignored; a missing or bad value is
					// tolerated.
					try {
						Integer.parseInt(tokenizer.nextToken());
					} catch (Exception e) {
					}
					// A malformed request throws inside this try and is dropped silently, and the
					// loop keeps listening.
					if (stamp >= 0 && replyPort >= 0) {
						byte[] replyBytes = (new StringBuffer()).append(instanceName).append(" ").append(
								stamp + 17).append(" ").append(hostName).append(" ").append(port).append(" ")
								.append(serverTimeout).toString().getBytes();
						// The reply goes to the requester's address at the port named in the
						// request, which is the local port of the requester's reply socket.
						DatagramPacket replyPacket = new DatagramPacket(replyBytes, replyBytes.length,
								requestPacket.getAddress(), replyPort);
						if (multicastSocket == null)
							datagramSocket.send(replyPacket);
						else
							multicastSocket.send(replyPacket);
					}
				} catch (Exception e) {
				}
				continue;
			}
			try {
				// On a bind failure the thread retries every 5 seconds. After one success the
				// socket is kept for good.
				datagramSocket = new DatagramSocket(port);
			} catch (Exception e) {
				datagramSocket = null;
				try {
					sleep(5000L);
				} catch (Exception e1) {
				}
			}
			listening = datagramSocket != null;
		}
	}

	public static int discoverPeers(String name, int maxInstances, PeerListener listener, int serverTimeout)
			throws IllegalArgumentException, IOException {
		DiscoveryThread.serverTimeout = serverTimeout;
		if (!datagramEnabled && !multicastEnabled)
			throw new IllegalArgumentException(messages[3]);
		// A null or empty name falls through to the final throw.
		if (name != null && name.length() >= 1) {
			int length = name.length();
			if (maxInstances < 1)
				throw new IllegalArgumentException(messages[2]);
			instanceName = "";
			// Whitespace becomes '_' so the name stays one StringTokenizer token, e.g. "my app"
			// becomes "my_app".
			for (int index = 0; index < length; index++) {
				char c = name.charAt(index);
				instanceName = (new StringBuffer()).append(instanceName).append(Character.isWhitespace(c) ? '_' : c).toString();
			}

			int[] ports = KeyChecksum.computeChecks(instanceName);
			hostName = InetAddress.getLocalHost().getHostName();
			DatagramSocket datagramSocket = null;
			if (datagramEnabled)
				datagramSocket = new DatagramSocket();
			MulticastSocket multicastSender = null;
			if (multicastEnabled)
				multicastSender = new MulticastSocket();
			DatagramSocket replySocket = new DatagramSocket();
			// The short timeout turns receive into a poll, so sending and reply handling share one
			// loop.
			replySocket.setSoTimeout(20); //0.02초 동안 서버 응답을 기다린다.
			int localPort = replySocket.getLocalPort();
			long startTime = System.currentTimeMillis();
			// Example: startTime 1,000,000,123 gives 1,000,000 % 16000 = 8000, plus 1,000,000,123
			// % 16000 = 123, for a stamp of 8123. The result always lies in 0..31998.
			long stamp = startTime / 1000L % 16000L + startTime % 16000L;

			//서버 검색패킷 생성
			byte[] requestBytes = (new StringBuffer()).append(instanceName).append(" ").append(stamp).append(" ")
					.append(hostName).append(" ").append(localPort).append(" ").append(
							serverTimeout).toString().getBytes();
			long nextSendTime = startTime;
			long deadline = 0L;
			int round = 0;
			int portIndex = 0;
			Vector<String> found = new Vector<String>(maxInstances);
			int count = 0;
			DatagramPacket[] datagramPackets = {
					null, null, null
			};
			DatagramPacket[] multicastPackets = {
					null, null, null
			};

			while (true) {
				long now = System.currentTimeMillis();
				// send discovery packet
				if (round < 3 && now >= nextSendTime) {
					//서버 검색 패킷 설정
					if (datagramEnabled && datagramPackets[portIndex] == null) {
						datagramPackets[portIndex] = new DatagramPacket(requestBytes, requestBytes.length,
								InetAddress.getByName(primaryGroupAddress), ports[portIndex]);
					}
					if (multicastEnabled && multicastPackets[portIndex] == null) {
						multicastPackets[portIndex] = new DatagramPacket(requestBytes, requestBytes.length,
								InetAddress.getByName(secondaryGroupAddress), ports[portIndex] + 1);
					}

					//서버검색패킷 전송
					if (datagramEnabled && multicastEnabled) {
						try {
							datagramSocket.send(datagramPackets[portIndex]);
						} catch (Exception e) {
							System.err.println(messages[0]);
						}
						multicastSender.send(multicastPackets[portIndex]);
					} else if (datagramEnabled) {
						datagramSocket.send(datagramPackets[portIndex]);
					} else {
						multicastSender.send(multicastPackets[portIndex]);
					}

					// Three ports times three rounds gives nine send steps, 333 ms apart. After
					// the last one, replies are awaited for 3000 ms.
					portIndex++;
					if (portIndex > 2) {
						portIndex = 0;
						round++;
					}
					now = System.currentTimeMillis();
					if (round < 3) {
						nextSendTime = now + 333L;
					} else {
						deadline = now + 3000L;
					}
				}
				if (round >= 3 && now >= deadline)
					break;
				// Timeouts and unparsable replies are swallowed here, and the loop polls again.
				try {
					byte[] buffer = new byte[254];
					DatagramPacket replyPacket = new DatagramPacket(buffer, buffer.length);
					replySocket.receive(replyPacket);
					String text = new String(replyPacket.getData(), 0, replyPacket.getLength());
					StringTokenizer tokenizer = new StringTokenizer(text);
					String replyName = tokenizer.nextToken();
					int replyStamp = Integer.parseInt(tokenizer.nextToken());
					String replyHost = tokenizer.nextToken();
					int replyPort = Integer.parseInt(tokenizer.nextToken());
					int replyCount;
					try {
						replyCount = Integer.parseInt(tokenizer.nextToken());
					} catch (Exception e) {
						replyCount = 1;
					}
					// 보낸 요청에 대한 응답인지 확인
					if ((long) replyStamp != stamp + 17L)
						continue;
					if (!replyName.equals(instanceName)) {
						System.err.println((new StringBuffer()).append(instanceName).append(messages[5]).append(replyName)
								.append(messages[6]).append(replyHost).append(messages[1]).append(replyPort).toString());
						continue;
					}
					// 자기 자신의 응답은 무시
					if (replyHost.equals(hostName))
						continue;

					// A linear search drops repeat replies from the same host. A host can reply
					// once per port, channel and round.
					int size = found.size();
					int index = 0;
					for (; index < size; index++) {
						if (found.elementAt(index).equals(replyHost)) {
							break;
						}
					}

					if (index == size) {
						found.addElement(replyHost);
						try {
							if (listener != null) {
								listener.peerFound(replyHost);
							}
						} catch (Exception e) {
						}
						// Each new host adds its own serverTimeout token, defaulting to 1.
						// Example: with maxInstances 5 and serverTimeout 1, five single-count
						// hosts give 5 > 4, so the method returns 5 right away and no responders
						// start.
						count += replyCount;
						if (count > maxInstances - serverTimeout) {
							if (datagramEnabled) {
								datagramSocket.close();
							}
							if (multicastEnabled) {
								multicastSender.close();
							}
							replySocket.close();
							return count;
						}
						// After sending ends, each new host extends the wait by another 3000 ms.
						if (round >= 3) {
							deadline = System.currentTimeMillis() + 3000L;
						}
					}
				} catch (Exception e) {
				}
			}

			if (datagramEnabled) {
				datagramSocket.close();
			}
			if (multicastEnabled) {
				multicastSender.close();
			}
			replySocket.close();

			// 다른 인스턴스의 검색 요청에 응답할 스레드 시작
			if (multicastEnabled) {
				InetAddress group = InetAddress.getByName(secondaryGroupAddress);
				for (int i = 0; i < 3; i++) {
					// Multicast responders bind base port plus 1 and join the secondary group,
					// matching where multicast requests are sent.
					MulticastSocket socket = new MulticastSocket(ports[i] + 1);
					socket.joinGroup(group);
					DiscoveryThread thread = new DiscoveryThread(ports[i] + 1, socket);
					thread.setDaemon(true);
					int priority = thread.getPriority();
					// Priority is raised by one, capped at 10.
					if (priority < 10)
						thread.setPriority(priority + 1);
					thread.start();
				}
			}
			if (datagramEnabled) {
				for (int i = 0; i < 3; i++) {
					// Datagram responders get no socket here; each binds the base port itself in
					// run.
					DiscoveryThread thread = new DiscoveryThread(ports[i], null);
					thread.setDaemon(true);
					int priority = thread.getPriority();
					if (priority < 10)
						thread.setPriority(priority + 1);
					thread.start();
				}
			}

			return count;
		} else {
			throw new IllegalArgumentException(messages[4]);
		}
	}

	// 난독화된 문자열 복호화
	private static String decode(String text) {
		// Each char is XORed with one of five keys chosen by i % 5; XOR undoes itself, so applying
		// decode twice gives back the input. The result is interned.
		char[] chars = text.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 32;
				break;

			case 1:
				key = 38;
				break;

			case 2:
				key = 106;
				break;

			case 3:
				key = 86;
				break;

			default:
				key = 117;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return (new String(chars)).intern();
	}

}
