/*
 * Serves files from Minecraft's resource manager to CEF for `<scheme>://assets/<namespace>/<path>`
 * URLs. The factory builds one handler per request. processRequest reads the whole resource into
 * memory and sets the status and MIME type, getResponseHeaders reports them with the length, and
 * readResponse and skip then consume the bytes through a shared offset.
 */
package com.evrenor.zenamod.client.web;

import java.io.InputStream;
import java.net.URI;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.Resource;

import org.cef.callback.CefCallback;
import org.cef.callback.CefSchemeHandlerFactory;
import org.cef.callback.CefResourceSkipCallback;
import org.cef.handler.CefResourceHandlerAdapter;
import org.cef.misc.IntRef;
import org.cef.misc.LongRef;
import org.cef.misc.StringRef;
import org.cef.network.CefRequest;
import org.cef.network.CefResponse;

/**
 * Custom scheme handler for {@code <scheme>://assets/<namespace>/<path>}: serves
 * resources from Minecraft's resource manager (404 if absent, 500 on error).
 */
public class ZenaSchemeHandler extends CefResourceHandlerAdapter {

	/** Factory creating one handler per request. */
	public static CefSchemeHandlerFactory factory() {
		// A fresh instance is needed because data, offset and status hold the state of a single
		// response.
		return (browser, frame, schemeName, request) -> new ZenaSchemeHandler();
	}

	@Override
	public boolean processRequest(CefRequest request, CefCallback callback) {
		try {
			URI uri = URI.create(request.getURL());
			if ("assets".equals(uri.getHost())) {        // <scheme>://assets/<namespace>/<path>
				String path = uri.getPath();             // /<namespace>/<path>
				// sep > 1 rejects an empty namespace: "/minecraft/textures/a.png" gives sep 10,
				// namespace "minecraft" and path "textures/a.png", while "//a.png" gives sep 1 and
				// stays 404.
				int sep = path.indexOf('/', 1);
				if (sep > 1) {
					Identifier id = Identifier.fromNamespaceAndPath(path.substring(1, sep), path.substring(sep + 1));
					Optional<Resource> res = Minecraft.getInstance().getResourceManager().getResource(id);
					if (res.isPresent()) {
						try (InputStream in = res.get().open()) {
							data = in.readAllBytes();
						}
						mime = mimeFor(id.getPath());
						status = 200;
					}
				}
			}
		} catch (Exception ignored) {
			// A malformed URL, an invalid identifier or a failed read all end here, and data is
			// left unset, so the body is empty.
			status = 500;
		}
		// Headers are ready once this runs, even when nothing matched and the default 404 applies.
		callback.Continue();
		return true;
	}

	@Override
	public void getResponseHeaders(CefResponse response, IntRef responseLength, StringRef redirectUrl) {
		response.setStatus(status);
		response.setMimeType(mime);
		responseLength.set(data == null ? 0 : data.length);
	}

	@Override
	public boolean readResponse(byte[] dataOut, int bytesToRead, IntRef bytesRead, CefCallback callback) {
		if (data == null || offset >= data.length) {
			bytesRead.set(0);
			return false;
		}
		// For 10000 bytes read in 4096-byte requests, the calls return 4096, 4096 and 1808 bytes,
		// then false.
		int n = Math.min(bytesToRead, data.length - offset);
		System.arraycopy(data, offset, dataOut, 0, n);
		offset += n;
		bytesRead.set(n);
		return true;
	}

	@Override
	public boolean skip(long bytesToSkip, LongRef bytesSkipped, CefResourceSkipCallback callback) {
		int n = (int) Math.min(bytesToSkip, data == null ? 0 : data.length - offset);
		offset += n;
		// With no bytes left or no data, n is 0 and the skip reports failure.
		bytesSkipped.set(n > 0 ? n : -2); // -2 = ERR_FAILED
		return n > 0;
	}

	@Override
	public void cancel() {
	}

	private byte[] data;
	private int offset = 0;
	private int status = 404;
	private String mime = "application/octet-stream";

	private static String mimeFor(String path) {
		// Lowercasing makes ".PNG" map to image/png too.
		String p = path.toLowerCase();
		if (p.endsWith(".png")) return "image/png";
		if (p.endsWith(".jpg") || p.endsWith(".jpeg")) return "image/jpeg";
		if (p.endsWith(".gif")) return "image/gif";
		if (p.endsWith(".webp")) return "image/webp";
		if (p.endsWith(".svg")) return "image/svg+xml";
		if (p.endsWith(".json")) return "application/json";
		if (p.endsWith(".ttf")) return "font/ttf";
		if (p.endsWith(".otf")) return "font/otf";
		if (p.endsWith(".ogg")) return "audio/ogg";
		if (p.endsWith(".txt") || p.endsWith(".mcmeta")) return "text/plain";
		return "application/octet-stream";
	}
}
