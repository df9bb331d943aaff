/*
 * Sends GET and POST requests through one lazily built Apache HttpClient and turns the replies
 * into parsed JSON values, plain strings or raw streams. getHttpClient sets 30-second timeouts,
 * registers the http and https schemes, attaches a cookie store kept across rebuilds under a
 * custom cookie policy, and adds two interceptors: one asks for gzip and the other unzips gzip
 * replies. Each request method executes, then passes the response to checkError, which rejects any
 * status other than 200 and any nonzero Result-Code header, and only then reads the body. Network,
 * protocol and JSON failures are rethrown as HttpException, ServerResponseException or
 * ResponseDataException with fixed messages. shutdownHttp closes the pool and clears the client,
 * so the next request builds a new one.
 */
package com.quasadex.expert.server;

import android.util.Log;

import com.android.internal.http.multipart.MultipartEntity;
import com.quasadex.expert.server.request.UrlEncodedForm;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.apache.http.ConnectionClosedException;
import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.HttpResponse;
import org.apache.http.HttpResponseInterceptor;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpClient;
import org.apache.http.client.NonRepeatableRequestException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.ConnectionPoolTimeoutException;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.cookie.Cookie;
import org.apache.http.cookie.CookieOrigin;
import org.apache.http.cookie.CookieSpec;
import org.apache.http.cookie.CookieSpecFactory;
import org.apache.http.cookie.MalformedCookieException;
import org.apache.http.entity.HttpEntityWrapper;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.impl.cookie.BrowserCompatSpec;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.protocol.HttpContext;
import org.json.JSONException;
import org.json.JSONTokener;

/**
 * HTTP请求工具类，负责HTTP请求的处理并处理公共的错误
 */

public class HttpHandler {
	/**
	 * Null before the first getHttpClient call, after shutdownHttp, and whenever construction
	 * failed; every request method reaches it only through getHttpClient.
	 */
	private DefaultHttpClient client = null;

        /**
         * Server-defined header whose integer value is 0 on success; checkError treats any other
         * number as an application error.
         */
        private static final String HEADER_RESULT_CODE = "Result-Code";

        /**
         * Header carrying a URL-encoded error text, which checkError decodes as UTF-8 for the
         * thrown exception.
         */
        private static final String HEADER_ERROR_MESSAGE = "errorMessage";

        // 新建一个CookieStore用来保存Cookie
	private CookieStore cookieStore = new BasicCookieStore();

	/**
	 * Builds a BrowserCompatSpec whose validate only logs the cookie name, so no parsed cookie is
	 * rejected at validation and each one goes into cookieStore; it takes effect only once
	 * registered and selected in getHttpClient.
	 */
	private CookieSpecFactory csf = new CookieSpecFactory() {
		public CookieSpec newInstance(HttpParams params) {
			return new BrowserCompatSpec() {
				@Override
				public void validate(Cookie cookie, CookieOrigin origin) throws MalformedCookieException {
					Log.d(HttpHandler.class.toString(), "set cookie " + cookie.getName());
				}
			};
		}
	};

	/**
	 * 关闭连接并释放相关资源
	 *
	 */
	public void shutdownHttp() {
		// Shutting down the connection manager closes pooled connections; clearing the field makes
		// the next getHttpClient build a new client, which is handed the same cookieStore, so
		// cookies outlive the shutdown.
		if (client != null) {
			client.getConnectionManager().shutdown();
			client = null;
		}
	}

	/**
	 * 返回客户端会话，支持HTTPS
	 *
	 * @return HttpClient
	 */
	public HttpClient getHttpClient() {
		// Builds the client once and reuses it. If one of the caught key or SSL exceptions is
		// thrown, its stack trace is printed, client stays null and null is returned, so the next
		// call tries again from scratch.
		if (client == null) {
			try {
				SSLSocketFactory sf = new SSLSocketFactory((KeyStore) null);
				sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);

				// Set some client http client parameter defaults.
				BasicHttpParams params = new BasicHttpParams();
				HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
				// This charset applies only to entities that carry no charset of their own; the
				// form-based doPost overloads encode as UTF-8 explicitly.
				HttpProtocolParams.setContentCharset(params, HTTP.ISO_8859_1);
				// With expect-continue on, requests with a body send an Expect: 100-continue
				// header and wait for the server before sending the body.
				HttpProtocolParams.setUseExpectContinue(params, true);
				// The three 30000 values are milliseconds: connecting, waiting on socket reads,
				// and waiting for a free connection from the pool.
				HttpConnectionParams.setConnectionTimeout(params, 30000);
				HttpConnectionParams.setSoTimeout(params, 30000);
				ConnManagerParams.setTimeout(params, 30000);

				// Create and initialize scheme registry
				SchemeRegistry schemeRegistry = new SchemeRegistry();
				schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
				schemeRegistry.register(new Scheme("https", sf, 443));

				// Create an HttpClient with the ThreadSafeClientConnManager.
				// This connection manager must be used if more than one thread will
				// be using the HttpClient.
				ClientConnectionManager cm = new ThreadSafeClientConnManager(params, schemeRegistry);
				client = new DefaultHttpClient(cm, params);

				// Keeps cookies in the instance's own store rather than a per-client one, which is
				// what lets them survive shutdownHttp.
				client.setCookieStore(cookieStore);
				// The spec has to be registered under "tellafen" before the policy parameter below
				// names it. Otherwise the client cannot resolve the cookie policy.
				client.getCookieSpecs().register("tellafen", csf);
				client.getParams().setParameter(ClientPNames.COOKIE_POLICY, "tellafen");
				// All cookies for a request are sent joined in one Cookie header instead of one
				// header each.
				client.getParams().setParameter("http.protocol.single-cookie-header", true);

				client.addRequestInterceptor(new HttpRequestInterceptor() {
					public void process(final HttpRequest request, final HttpContext context) throws org.apache.http.HttpException, IOException {
						// Leaves any caller-set Accept-Encoding alone; otherwise asks for gzip,
						// which the response interceptor below undoes.
						if (!request.containsHeader("Accept-Encoding")) {
							request.addHeader("Accept-Encoding", "gzip");
						}
					}
				});
				client.addResponseInterceptor(new HttpResponseInterceptor() {

					public void process(final HttpResponse response, final HttpContext context) throws org.apache.http.HttpException, IOException {
						HttpEntity entity = response.getEntity();
						// A response without a body, such as 204, has no entity to unzip.
						if (entity == null) {
							return;
						}
						// Content-Encoding may list several codecs, such as "gzip, chunked"; the
						// first element named gzip, in any case, makes the entity be replaced and
						// the loop stop, and a reply with no such element is left as it is.
						Header ceheader = entity.getContentEncoding();
						if (ceheader != null) {
							HeaderElement[] codecs = ceheader.getElements();
							for (HeaderElement codec : codecs) {
								if (codec.getName().equalsIgnoreCase("gzip")) {
									response.setEntity(new GzipDecompressingEntity(response.getEntity()));
									return;
								}
							}
						}
					}
				});
			} catch (KeyStoreException e) {
				e.printStackTrace();
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			} catch (KeyManagementException e) {
				e.printStackTrace();
			} catch (UnrecoverableKeyException e) {
				e.printStackTrace();
			}
		}
		return client;
	}

	/**
	 * 取得服务器返回的指定头的值
	 *
	 * @param response
	 *            服务器响应
	 * @param headName
	 *            要取得的头名称
	 * @return 返回头的值
	 */

	private String getHeaderValue(HttpResponse response, String headName) {
		// Only the first header of that name is used. Its toString gives "name: value", split on
		// ":"; for example "Result-Code: 12" gives two parts and returns "12". Any other part
		// count, or no such header, yields "", which callers take as absent.
		Header[] headResults = response.getHeaders(headName);
		if (headResults.length != 0) {
			String[] headResult = (headResults[0].toString()).split(":");
			if (headResult.length != 2) {
				return "";
			}
			return headResult[1].trim();
		} else {
			return "";
		}
	}


	/**
	 * 处理服务器错误，检查HTTP状态码和服务器约定的错误标志
	 * @param request
	 * @param response
	 * @throws HttpException
	 * @throws ServerResponseException
	 */
	private void checkError(HttpRequestBase request, HttpResponse response) throws HttpException, ServerResponseException {
		// Must run before the body is read. Example: status 200 with Result-Code 0 or no
		// Result-Code returns normally; Result-Code 12 without errorMessage throws
		// ServerResponseException(12, "错误号为：12"). A non-numeric Result-Code makes parseInt throw
		// NumberFormatException, which is not caught here.
		int resultCode = response.getStatusLine().getStatusCode();
		if (resultCode != HttpStatus.SC_OK) {
			// Aborting releases the connection without reading the body, and the status code is
			// kept in the thrown HttpException.
			request.abort();
			throw new HttpException(resultCode, "http response " + resultCode);
		}
		String headResult = getHeaderValue(response, HEADER_RESULT_CODE);

		if (!headResult.equals("")) {
			int headResultInt = Integer.parseInt(headResult);
			if (headResultInt != 0) {
				String errorMsg = "";
				String serverMessage = getHeaderValue(response, HEADER_ERROR_MESSAGE);
				if (serverMessage.equals("")) {
					errorMsg = "错误号为：" + headResultInt;
				}
				else {
					try {
						// A malformed percent escape makes decoding fail, and the catch below
						// falls back to the numeric message.
						errorMsg = URLDecoder.decode(serverMessage, "utf-8");
					}
					catch (Exception e) {
						errorMsg = "错误号为：" + headResultInt;
					}
				}
				// The body is left unread: the connection is closed and the server's code and
				// message are thrown.
				request.abort();
				throw new ServerResponseException(headResultInt, errorMsg);
			}
		}
	}


	/**
	 * 取得服务器返回的JSON数据
	 *
	 * @param response
	 *            服务器的响应对象
	 * @return 服务器的返回数据，正文为空时返回null
	 * @throws HttpException
	 *             如果IO出错
	 * @throws ResponseDataException
	 *             如果返回数据不是合法的JSON
	 */

	private Object getResponseObject(HttpResponse response) throws HttpException, ResponseDataException {
		// Reads the whole body, unzipped first if the interceptor swapped the entity, using the
		// platform default charset. readLine drops line breaks, so lines are joined with nothing
		// between them. A blank body gives null; otherwise the result is whatever
		// JSONTokener.nextValue parses, such as a JSONObject, JSONArray, string, number, boolean
		// or JSONObject.NULL.
		BufferedReader br = null;

		try {

			br = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
			StringBuffer sb = new StringBuffer("");
			String line = "";
			while ((line = br.readLine()) != null) {
				sb.append(line);
			}
			if (sb.toString().trim().equals("")) {
				return null;
			}
			Object json = new JSONTokener(sb.toString()).nextValue();
			return json;
		} catch (IllegalStateException e) {
			throw new HttpException(e.getMessage());
		} catch (NoRouteToHostException e) {
			throw new HttpException("连接不到网络，找不到路由主机");
		} catch (HttpHostConnectException e) {
			throw new HttpException("出现网络错误，无法连接服务器");
		} catch (ConnectException e) {
			throw new HttpException("出现网络错误，无法连接服务器");
		} catch (ConnectionPoolTimeoutException e) {
			throw new HttpException("出现网络错误，无法连接服务器");
		} catch (ConnectTimeoutException e) {
			throw new HttpException("出现网络错误，无法连接服务器");
		} catch (ConnectionClosedException e) {
			throw new HttpException("出现网络错误，无法连接服务器");
		} catch (IOException e) {
			throw new HttpException(e.getMessage());
		} catch (JSONException e) {
			throw new ResponseDataException(e.getMessage());
		} finally {
			// Closing the reader also closes the entity stream; a failure while closing is ignored
			// so it cannot mask the result or the exception from above.
			if (br != null) {
				try {
					br.close();
				} catch (Exception e) {
				}
			}
		}
	}


	/**
	 * Reads the body the same way as getResponseObject but without JSON parsing; a body of only
	 * whitespace returns "" rather than null, and line breaks are dropped between joined lines.
	 */
	private String getResponseString(HttpResponse response) throws HttpException, ResponseDataException {
			BufferedReader br = null;
			try {
				br = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
				StringBuffer sb = new StringBuffer("");
				String line = "";
				while ((line = br.readLine()) != null) {
					sb.append(line);
				}
				if (sb.toString().trim().equals("")) {
					return "";
				}
				return sb.toString();
			} catch (IllegalStateException e) {
				throw new HttpException(e.getMessage());
			} catch (NoRouteToHostException e) {
				throw new HttpException("连接不到网络，找不到路由主机");
			} catch (HttpHostConnectException e) {
				throw new HttpException("出现网络错误，无法连接服务器");
			} catch (ConnectException e) {
				throw new HttpException("出现网络错误，无法连接服务器");
			} catch (ConnectionPoolTimeoutException e) {
				throw new HttpException("出现网络错误，无法连接服务器");
			} catch (ConnectTimeoutException e) {
			    throw new HttpException("出现网络错误，无法连接服务器");
			} catch (ConnectionClosedException e) {
			    throw new HttpException("出现网络错误，无法连接服务器");
			} catch (IOException e) {
			    throw new HttpException(e.getMessage());
			} finally {
				if (br != null) {
					try {
						br.close();
					} catch (Exception e) {
					}
				}
			}
		}

	/**
	 * 发送HTTP-POST请求，并返回服务器的响应正文
	 *
	 * @param url
	 *            要提交的页面URL
	 * @param formEntity
	 *            要提交的表单实体
	 * @param access_token
	 *            访问令牌
	 * @return 服务器的返回正文
	 * @throws HttpException
	 */
	public Object doPost(String url,
	                     UrlEncodedFormEntity formEntity, String access_token) throws HttpException, ServerResponseException, ResponseDataException {
		// Sends the bearer token and form as a POST and returns the parsed JSON body, or null for
		// a blank body.
		HttpClient httpclient = getHttpClient();
		HttpPost httppost = new HttpPost();
		try {
			httppost.addHeader("Authorization", "Bearer "+access_token);
			httppost.setURI(new URI(url));
			httppost.setEntity(formEntity);
			HttpResponse response = httpclient.execute(httppost);

			// The cast holds because getHttpClient only ever builds a DefaultHttpClient.
			DefaultHttpClient d = (DefaultHttpClient) httpclient;
			CookieStore cs = d.getCookieStore();
			// Every cookie in the shared store, old and new, is wrapped in its own HttpCookies and
			// passed to HttpCookies.setContext in store order; this runs before checkError, so it
			// happens even when the response is then rejected.
			List<Cookie> newcookies = cs.getCookies();
			if (!newcookies.isEmpty()) {
				for (int i = 0; i < newcookies.size(); i++) {
					HttpCookies hc = new HttpCookies();
					hc.setCookie(newcookies.get(i));
					HttpCookies.setContext(hc);
				}
			}
			checkError(httppost, response);
			return getResponseObject(response);
		} catch (ClientProtocolException e) {
			throw new HttpException(e.getMessage());
		} catch (URISyntaxException e) {
			throw new HttpException(e.getMessage());
		} catch (NoRouteToHostException e) {
			throw new HttpException("连接不到网络，找不到路由主机");
		} catch (SocketTimeoutException e) {
			throw new HttpException("出现网络错误：连接超时");
		} catch (HttpHostConnectException e) {
			throw new HttpException("出现网络错误，无法连接服务器");
		} catch (ConnectException e) {
			throw new HttpException("出现网络错误，无法连接服务器");
		} catch (ConnectionPoolTimeoutException e) {
			throw new HttpException("出现网络错误，无法连接服务器");
		} catch (ConnectTimeoutException e) {
			throw new HttpException("出现网络错误，无法连接服务器");
		} catch (ConnectionClosedException e) {
			throw new HttpException("出现网络错误，无法连接服务器");
		} catch (IOException e) {
			// Here a null message falls back to the exception's toString, which names its class;
			// the other request methods use a fixed text instead.
			if (e.getMessage() == null) {
				throw new HttpException("出现网络错误:" + e.toString());
			} else {
				throw new HttpException(e.getMessage());
			}
		}
	}

	public Object doPost(String url, List<NameValuePair> params, String access_token) throws HttpException, ServerResponseException, ResponseDataException {
		try {
			// The form is encoded as UTF-8, so Chinese values reach the server intact.
			return doPost(url, new UrlEncodedFormEntity(params, HTTP.UTF_8), access_token);
		} catch (UnsupportedEncodingException e) {
			throw new HttpException(e.getMessage());
		}
	}

	/**
	 * Same as the list overload, taking the pairs from params.getForm() and encoding them as
	 * UTF-8.
	 */
	public Object doPost(String url, UrlEncodedForm params, String access_token) throws HttpException,
			ServerResponseException, ResponseDataException  {
		try {
			return doPost(url, new UrlEncodedFormEntity(params.getForm(), HTTP.UTF_8), access_token);
		} catch (UnsupportedEncodingException e) {
			throw new HttpException(e.getMessage());
		}
	}

	/**
	 * Posts a multipart body without copying cookies afterwards; Connection: close keeps the
	 * connection from being reused after this upload.
	 */
	public Object doPost(String url, MultipartEntity reqEntity, String access_token) throws HttpException, ServerResponseException, ResponseDataException {
		HttpClient httpclient = getHttpClient();
		try {


			HttpPost httppost = new HttpPost();
			Log.d("MultipartEntity", "" + reqEntity.getContentLength());
			httppost.addHeader("Connection", "close");
			httppost.addHeader("Authorization", "Bearer "+access_token);
			httppost.setURI(new URI(url));
			httppost.setEntity(reqEntity);

			HttpResponse response = httpclient.execute(httppost);

			checkError(httppost, response);
			return getResponseObject(response);
		} catch (ClientProtocolException e) {
			// A NonRepeatableRequestException cause means the client could not resend the
			// multipart body on retry, so a distinct NotRetryHttpException is thrown.
			if (e.getCause() instanceof NonRepeatableRequestException) {
				throw new NotRetryHttpException();
			}
			throw new HttpException(e.getMessage());
		} catch (URISyntaxException e) {
			throw new HttpException(e.getMessage());
		} catch (NoRouteToHostException e) {
			throw new HttpException("连接不到网络，找不到路由主机");
		} catch (SocketTimeoutException e) {
			throw new HttpException("出现网络错误：连接超时");
		} catch (HttpHostConnectException e) {
			throw new HttpException("出现网络错误，无法连接服务器");
		} catch (ConnectException e) {
			throw new HttpException("出现网络错误，无法连接服务器");
		} catch (ConnectionPoolTimeoutException e) {
			throw new HttpException("出现网络错误，无法连接服务器");
		} catch (ConnectTimeoutException e) {
			throw new HttpException("出现网络错误，无法连接服务器");
		} catch (ConnectionClosedException e) {
			throw new HttpException("出现网络错误，无法连接服务器");
		} catch (IOException e) {
			if (e.getMessage() == null) {
				throw new HttpException("出现网络错误");
			} else {
				throw new HttpException(e.getMessage());
			}
		}
	}

	/**
	 * Unlike the other GET, sends no Authorization header and returns the open body stream after
	 * checkError passes; the caller owns that stream and must close it, and the gzip interceptor
	 * may already have wrapped it in a GZIPInputStream.
	 */
	public InputStream doGetStream(String url) throws HttpException, ServerResponseException, ResponseDataException {
		HttpClient httpclient = getHttpClient();
		HttpGet httpget = new HttpGet();
		try {

			httpget.addHeader("Connection", "close");
			httpget.setURI(new URI(url));
			HttpResponse response = httpclient.execute(httpget);

			checkError(httpget, response);
			return response.getEntity().getContent();
		} catch (ClientProtocolException e) {
			throw new HttpException(e.getMessage());
		} catch (URISyntaxException e) {
			throw new HttpException(e.getMessage());
		} catch (NoRouteToHostException e) {
			throw new HttpException("连接不到网络，找不到路由主机");
		} catch (SocketTimeoutException e) {
			throw new HttpException("出现网络错误：连接超时");
		} catch (HttpHostConnectException e) {
			throw new HttpException("出现网络错误，无法连接服务器");
		} catch (ConnectException e) {
			throw new HttpException("出现网络错误，无法连接服务器");
		} catch (ConnectionPoolTimeoutException e) {
			throw new HttpException("出现网络错误，无法连接服务器");
		} catch (ConnectTimeoutException e) {
			throw new HttpException("出现网络错误，无法连接服务器");
		} catch (ConnectionClosedException e) {
			throw new HttpException("出现网络错误，无法连接服务器");
		} catch (IOException e) {
			if (e.getMessage() == null) {
				throw new HttpException("出现网络错误");
			} else {
				throw new HttpException(e.getMessage());
			}
		}
	}

	/**
	 * 发送HTTP-GET请求，并返回服务器的响应数据
	 *
	 * @param url
	 *            要获取的页面的URL
	 * @param access_token
	 *            访问令牌
	 * @return 服务器返回的JSON数据
	 * @throws HttpException
	 */
	public Object doGet(String url, String access_token) throws HttpException, ServerResponseException, ResponseDataException {
		// Attaches the bearer token and returns the parsed JSON body, or null when the body is
		// blank.
		HttpClient httpclient = getHttpClient();
		HttpGet httpget = new HttpGet();
		try {
			httpget.setURI(new URI(url));
			httpget.addHeader("Authorization", "Bearer "+access_token);
			HttpResponse response = httpclient.execute(httpget);
			checkError(httpget, response);
			return getResponseObject(response);

		} catch (ClientProtocolException e) {
			throw new HttpException(e.getMessage());
		} catch (URISyntaxException e) {
			throw new HttpException(e.getMessage());
		} catch (NoRouteToHostException e) {
			throw new HttpException("连接不到网络，找不到路由主机");
		} catch (SocketTimeoutException e) {
			throw new HttpException("出现网络错误：连接超时");
		} catch (HttpHostConnectException e) {
			throw new HttpException("出现网络错误，无法连接服务器");
		} catch (ConnectException e) {
			throw new HttpException("出现网络错误，无法连接服务器");
		} catch (ConnectionPoolTimeoutException e) {
			throw new HttpException("出现网络错误，无法连接服务器");
		} catch (ConnectTimeoutException e) {
			throw new HttpException("出现网络错误，无法连接服务器");
		} catch (ConnectionClosedException e) {
			throw new HttpException("出现网络错误，无法连接服务器");
		} catch (IOException e) {
			if (e.getMessage() == null) {
				throw new HttpException("出现网络错误");
			} else {
				throw new HttpException(e.getMessage());
			}
		}
	}

	/**
	 * 发送HTTP-GET请求，并返回服务器的响应正文
	 *
	 * @param url
	 *            要获取的页面的URL
	 * @return 服务器的返回正文
	 * @throws HttpException
	 */
	public String doGetString(String url) throws HttpException, ServerResponseException, ResponseDataException {
		// Sends no Authorization header and returns the body as one string with line breaks
		// removed, or "" when it is blank.
		HttpClient httpclient = getHttpClient();
		HttpGet httpget = new HttpGet();
		try {
			httpget.setURI(new URI(url));

			HttpResponse response = httpclient.execute(httpget);

			checkError(httpget, response);
			return getResponseString(response);

		} catch (ClientProtocolException e) {
			throw new HttpException(e.getMessage());
		} catch (URISyntaxException e) {
			throw new HttpException(e.getMessage());
		} catch (NoRouteToHostException e) {
			throw new HttpException("连接不到网络，找不到路由主机");
		} catch (SocketTimeoutException e) {
			throw new HttpException("出现网络错误：连接超时");
		} catch (HttpHostConnectException e) {
			throw new HttpException("出现网络错误，无法连接服务器");
		} catch (ConnectException e) {
			throw new HttpException("出现网络错误，无法连接服务器");
		} catch (ConnectionPoolTimeoutException e) {
			throw new HttpException("出现网络错误，无法连接服务器");
		} catch (ConnectTimeoutException e) {
			throw new HttpException("出现网络错误，无法连接服务器");
		} catch (ConnectionClosedException e) {
			throw new HttpException("出现网络错误，无法连接服务器");
		} catch (IOException e) {
			if (e.getMessage() == null) {
				throw new HttpException("出现网络错误");
			} else {
				throw new HttpException(e.getMessage());
			}
		}
	}

    /**
     * Installed by the response interceptor in place of a gzip-encoded entity, so every reader of
     * the body gets unzipped bytes.
     */
    static class GzipDecompressingEntity extends HttpEntityWrapper {

        public GzipDecompressingEntity(final HttpEntity entity) {
            super(entity);
        }

        @Override
        public InputStream getContent()
            throws IOException, IllegalStateException {

            // the wrapped entity's getContent() decides about repeatability
            InputStream wrappedin = wrappedEntity.getContent();

            // Each call opens a new GZIPInputStream, which reads the gzip header right away, so an
            // empty or corrupt body fails here with an IOException.
            return new GZIPInputStream(wrappedin);
        }

        /**
         * -1 is the HttpEntity value for an unknown length, since only the compressed size is
         * known.
         */
        @Override
        public long getContentLength() {
            // length of ungzipped content is not known
            return -1;
        }

    }
}
