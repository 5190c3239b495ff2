/*
 * Maps content URIs to values using Android's UriMatcher. The Builder collects path-to-value pairs
 * in a HashMap, so a repeated path keeps only its last value. build() gives each entry its list
 * index as the match code and stores the value at that same index. match() can therefore turn a
 * code straight back into the value, and NO_MATCH becomes an empty Optional.
 */
package com.calravel.commons.android.content;

import android.content.UriMatcher;
import android.net.Uri;

import com.annimon.stream.Optional;
import com.calravel.commons.lang.LangUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class UriMapper<T> {

	private final UriMatcher uriMatcher;
	private final ArrayList<? extends T> data;
	
	
	UriMapper(UriMatcher uriMatcher, ArrayList<? extends T> data) {
		this.uriMatcher = uriMatcher;
		this.data = data;
	}

	public Optional<T> match(Uri uri) {
		int key = uriMatcher.match(uri);
		return key != UriMatcher.NO_MATCH
			? Optional.of(data.get(key))
			: Optional.empty();
	}
	
	
	public static class Builder<T> {
		private final Map<String, T> mapping = new HashMap<>();
		private Uri baseUri;
		
		/**
		 * Requires a non-null baseUri, since getPath is called on it, and that URI must carry both
		 * a path and an authority. These checks run here, before the URI is stored.
		 */
		public Builder<T> baseUri(Uri baseUri) {
			LangUtils.require(baseUri.getPath() != null, "uri.path == null");
			LangUtils.require(baseUri.getAuthority() != null, "uri.authority == null");
			this.baseUri = baseUri;
			return this;
		}
		
		public Builder<T> addPath(String path, T data) {
			mapping.put(path, data);
			return this;
		}
		
		public UriMapper<T> build() {
			if (baseUri == null) {
				throw new IllegalStateException("baseUri == null");
			}
			final String basePath = baseUri.getPath();
			String authority = baseUri.getAuthority();
			UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
			// Copies the entries into a list so that each one gets a fixed index i, used both as
			// the matcher code and as the position in data.
			ArrayList<Map.Entry<String, T>> entries = new ArrayList<>(mapping.entrySet());
			int n = entries.size();
			ArrayList<T> data = new ArrayList<>(n);
			for (int i = 0; i < n; ++i) {
				Map.Entry<String, T> entry = entries.get(i);
				String path = path(basePath, entry.getKey());
				uriMatcher.addURI(authority, path, i);
				data.add(i, entry.getValue());
			}
			return new UriMapper<>(uriMatcher, data);
		}

		/**
		 * Joins with no separator: base path "/api" and key "users/#" give "/apiusers/#", so keys
		 * must bring their own leading slash.
		 */
		private static String path(String s1, String s2) {
			return s1 + s2;
		}
		
	}
}
