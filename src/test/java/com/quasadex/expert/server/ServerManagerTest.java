/*
 * Runs ServerManager against StandInServer with a fresh token for each run, so the first reads
 * find no seal yet. It then applies for a seal with two small files from a temporary folder. It
 * checks that the answer carries the name and the image as Base64, and that later seal and order
 * reads agree with it. A null token must fail as HTTP 401.
 */
package com.quasadex.expert.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import android.util.Base64;

import com.quasadex.expert.server.request.ApplySealRequest;
import com.quasadex.expert.server.request.GetOrderInfoRequest;
import com.quasadex.expert.server.response.GetOrderInfoResponse;
import com.quasadex.expert.server.response.SealInfoResponse;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ServerManagerTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @BeforeClass
    public static void startServer() throws Exception {
        StandInServer.start();
    }

    @Test
    public void appliesForASealAndReadsItBack() throws Exception {
        ServerManager manager = ServerManager.getManager(RuntimeEnvironment.getApplication());
        // A token no earlier call has used, so getSealInfo starts with no seal name and
        // getOrderInfo with code 1.
        String jwt = "token-" + System.nanoTime();
        assertNull(manager.getSealInfo(jwt).getSealName());
        assertEquals(1, manager.getOrderInfo(new GetOrderInfoRequest(), jwt).getCode());

        // Only the certificate and image files are set on the request; their contents are fixed
        // bytes.
        File p12 = folder.newFile("张三.p12");
        Files.write(p12.toPath(), new byte[]{48, -126, 1, 2, 3});
        File png = folder.newFile("Signature.png");
        byte[] image = {-119, 80, 78, 71, 13, 10, 26, 10, 0, 1};
        Files.write(png.toPath(), image);
        ApplySealRequest request = new ApplySealRequest();
        request.setP12Cert(p12);
        request.setSealImage(png);
        SealInfoResponse applied = manager.applySeal(request, jwt);
        assertEquals(0, applied.getCode());
        assertEquals("张三", applied.getSealName());
        // The image is expected back as its own bytes, Base64-encoded with NO_WRAP so no line
        // breaks appear.
        assertEquals(Base64.encodeToString(image, Base64.NO_WRAP), applied.getImageB64());
        assertEquals(applied.getCertUnique(), manager.getSealInfo(jwt).getCertUnique());

        GetOrderInfoResponse order = manager.getOrderInfo(new GetOrderInfoRequest(), jwt);
        assertEquals(0, order.getCode());
        assertEquals("张三", order.getSealName());
        // Reading twice gives the same order number, so a repeat read does not issue a new order.
        assertEquals(order.getOrderNo(), manager.getOrderInfo(new GetOrderInfoRequest(), jwt).getOrderNo());
    }

    @Test
    public void missingTokenIsAnHttpError() throws Exception {
        try {
            ServerManager.getManager(RuntimeEnvironment.getApplication()).getSealInfo(null);
            fail();
        } catch (HttpException e) {
            assertEquals(401, e.getCode());
            assertEquals("http response 401", e.getMessage());
        }
    }
}
