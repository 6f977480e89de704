/*
 * Checks RestExecutor through MeasurementsDataSourceImpl against an HttpServer on a random local
 * port. Each call to answer sets the status and body the server returns, then runs
 * getValueMeasures. The handler logs the query and Authorization header of every request it
 * receives. The tests cover mapping a success body, error bodies by status, the 401 retry, and
 * refusing to send with no network.
 */
package com.pelbetor.cordova.plugin.logic.rest;

import android.content.Context;
import android.net.ConnectivityManager;

import com.google.gson.Gson;
import com.pelbetor.cordova.plugin.logic.exceptions.PelbetorNetworkException;
import com.pelbetor.cordova.plugin.logic.exceptions.PelbetorServiceException;
import com.pelbetor.cordova.plugin.logic.exceptions.PelbetorUnauthorizedException;
import com.pelbetor.cordova.plugin.logic.rest.dto.measures.ValueMeasureDTO;
import com.pelbetor.cordova.plugin.logic.rest.interceptor.AuthorizationRestInterceptor;
import com.pelbetor.cordova.plugin.logic.rest.network_manager.NetworkManagerImpl;
import com.pelbetor.cordova.plugin.logic.rest.services.data_sources.measurements.MeasurementsDataSource;
import com.pelbetor.cordova.plugin.logic.rest.services.data_sources.measurements.MeasurementsDataSourceImpl;
import com.pelbetor.cordova.plugin.logic.rest.services.data_sources.measurements.MeasurementsServices;
import com.pelbetor.cordova.plugin.logic.rest.services.data_sources.responses.ValueMeasuresDataResponse;
import com.pelbetor.cordova.plugin.logic.rest.services.executor.RestExecutor;
import com.pelbetor.cordova.plugin.logic.rest.services.io.PelbetorRestResponse;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** RestExecutor and a data source against a local server that answers with the status and body set. */
@RunWith(RobolectricTestRunner.class)
public class RestExecutorTest {
    /**
     * Written on the server's handler thread and read by the test thread, so it must be a
     * thread-safe list.
     */
    private final List<String> requests = new CopyOnWriteArrayList<>();
    /**
     * Marked volatile because the test thread sets these values and the server thread reads them
     * on each request.
     */
    private volatile int status;
    private volatile String body;
    private HttpServer server;
    private String url;
    private MeasurementsDataSource dataSource;

    @Before
    public void setUp() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // getQuery returns the decoded query, so keys such as type[code] appear unescaped,
            // followed by a space and the header.
            requests.add(exchange.getRequestURI().getQuery() + " " + exchange.getRequestHeaders().getFirst("Authorization"));
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        url = base + "v1/measures/values";
        // The interceptor sends these credentials as "Bearer token-1", as the first test checks.
        AuthorizationRestInterceptor interceptor = new AuthorizationRestInterceptor();
        interceptor.setCredentials("token-1");
        // Retrofit rejects a base URL that does not end in a slash. The full url is passed on each
        // call.
        Retrofit retrofit = new Retrofit.Builder().baseUrl(base).addConverterFactory(GsonConverterFactory.create())
                .client(new OkHttpClient.Builder().addInterceptor(interceptor).build()).build();
        dataSource = new MeasurementsDataSourceImpl(
                new RestExecutor(new Gson(), new NetworkManagerImpl(RuntimeEnvironment.getApplication())),
                retrofit.create(MeasurementsServices.class));
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /**
     * The status and body stay set for any retry made within the same call.
     */
    private PelbetorRestResponse<ValueMeasuresDataResponse> answer(int code, String json) throws Exception {
        status = code;
        body = json;
        return dataSource.getValueMeasures(url, "7", true, "temperature");
    }

    @Test
    public void okBodyMapsToDtosWithServerDates() throws Exception {
        PelbetorRestResponse<ValueMeasuresDataResponse> response = answer(200, "{\"data\":[{\"id\":\"m1\","
                + "\"source\":{\"data\":{\"path\":\"user\"}},\"type\":{\"data\":{\"path\":\"temperature\"}},"
                + "\"measurement_at\":{\"date\":\"2024-05-01 10:00:00.000000\",\"timezone_type\":3,\"timezone\":\"UTC\"},"
                + "\"measure\":{\"value\":36.6}}],\"meta\":{\"pagination\":{\"total\":3,\"count\":1,\"per_page\":1,"
                + "\"current_page\":1,\"total_pages\":3,\"links\":{\"next\":\"http://127.0.0.1/next\"}}}}");

        String request = requests.get(0);
        // The data source adds the user id, limit 1, the type code and a descending sort on
        // measurement_at.
        assertTrue(request, request.contains("user_id=7") && request.contains("limit=1") && request.contains("type[code]=temperature")
                && request.contains("order[0][field]=measurement_at") && request.contains("order[0][sort]=DESC"));
        assertTrue(request.endsWith(" Bearer token-1"));
        assertTrue(response.isSuccess());
        ValueMeasureDTO measure = response.getResponse().getMeasureDTOS().get(0);
        assertEquals(36.6, measure.getMeasure().getValue(), 0.0);
        assertEquals("user", measure.getSource().getPath());
        // Pins the epoch milliseconds produced from the date string together with its timezone
        // field.
        assertEquals(1714557600000L, measure.getMeasurementAt().getDate().getTime());
        assertEquals(3, response.getResponse().getMetaDTO().getPagination().getTotal());
        assertEquals("http://127.0.0.1/next", response.getResponse().getMetaDTO().getPagination().getLink());
    }

    @Test
    public void errorBodiesCarryTheirMessage() throws Exception {
        PelbetorRestResponse<ValueMeasuresDataResponse> invalid = answer(422,
                "{\"message\":\"The given data was invalid.\",\"errors\":{\"value\":[\"required\"]}}");
        assertFalse(invalid.isSuccess());
        assertEquals("422", invalid.getCode());
        // For 422, the errors map is flattened to the field name, a colon and a newline, then its
        // messages.
        assertEquals("value:\nrequired", invalid.getErrorBody().getError());

        PelbetorRestResponse<ValueMeasuresDataResponse> failed = answer(500,
                "{\"status_code\":500,\"message\":\"Server failed\",\"exception\":\"E\",\"hint\":\"12\"}");
        assertEquals("500", failed.getCode());
        assertEquals("Server failed", failed.getErrorBody().getError());
        // The hint arrives as the string "12" and is read as a Long.
        assertEquals(Long.valueOf(12), failed.getErrorBody().getHint());

        try {
            // An HTML body with status 502 ends in PelbetorServiceException, whose url begins with
            // the requested url.
            answer(502, "<html>Bad gateway</html>");
            fail();
        } catch (PelbetorServiceException e) {
            assertTrue(e.getUrl().startsWith(url));
        }
    }

    @Test
    public void unauthorizedIsRetriedOnceThenThrown() throws Exception {
        try {
            answer(401, "{\"status_code\":401,\"message\":\"Token expired\",\"hint\":3}");
            fail();
        } catch (PelbetorUnauthorizedException e) {
            assertEquals("Token expired", e.getMessage());
            assertEquals(Long.valueOf(3), e.getHint());
        }
        // Two requests are logged: the first 401 is retried once, and the second becomes the
        // exception with the body's message and hint.
        assertEquals(2, requests.size());
    }

    @Test
    public void noNetworkGivesTheNetworkException() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the executor throws before any request reaches the server.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        try {
            answer(200, "{}");
            fail();
        } catch (PelbetorNetworkException expected) {
            assertTrue(requests.isEmpty());
        }
    }
}
