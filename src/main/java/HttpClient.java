/*
 * Three blocking HTTP POST helpers that differ only in what they read back: a UTF string, a
 * four-byte int, or a length-prefixed byte array. Each one connects via the gateway when
 * midlet.actionIndex is 0 or straight to the host otherwise, writes the body with writeUTF, and
 * checks for status 200. Failures are reported through midlet.hintPanel.show(5, message) and
 * become a return value of 'dataerror', -1 or null instead of an exception, so callers must test
 * for it.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public final class HttpClient {
    private GameScreen midlet;

    public HttpClient(GameScreen midlet) {
        this.midlet = midlet;
    }

    /**
     * Opens the bare host with no path, so any path must be part of host. The reply is read with
     * readUTF, which expects a two-byte length before the modified UTF-8 text.
     */
    public final String postString(String host, String body) {
        HttpConnection httpConnection = null;
        DataInputStream dataInputStream = null;
        DataOutputStream dataOutputStream = null;
        try {
            // Mode 0 goes through the WAP gateway proxy with the real host in X-Online-Host
            if (this.midlet.actionIndex == 0) {
                // The true argument asks Connector to raise an exception on timeout, which the
                // outer catch turns into 'dataerror'.
                httpConnection = (HttpConnection)Connector.open("http://10.0.0.172", Connector.READ_WRITE, true);
                httpConnection.setRequestProperty("X-Online-Host", host);
            } else {
                httpConnection = (HttpConnection)Connector.open((new StringBuffer("http://")).append(host).toString(), Connector.READ_WRITE, true);
            } 
            httpConnection.setRequestMethod("POST");
            httpConnection.setRequestProperty("Content-Type", "application/octet-stream");
            dataOutputStream = new DataOutputStream(httpConnection.openOutputStream());
            // writeUTF prefixes the body with its byte length in two bytes, so the server must
            // read it the same way.
            dataOutputStream.writeUTF(body);
            // A failed close is only reported; the method still goes on to check the response.
            try {
                dataOutputStream.close();
            } catch (Exception exception) {
                this.midlet.hintPanel.show(5, exception.getMessage());
            } 
            if (httpConnection.getResponseCode() != HttpConnection.HTTP_OK) {
                httpConnection.close();
                return "dataerror";
            } 
            dataInputStream = new DataInputStream(httpConnection.openInputStream());
            String response = dataInputStream.readUTF();
            try {
                dataInputStream.close();
            } catch (Exception exception) {
                this.midlet.hintPanel.show(5, exception.getMessage());
            } 
            try {
                httpConnection.close();
            } catch (Exception exception) {
                this.midlet.hintPanel.show(5, exception.getMessage());
            } 
            // A server reply that happens to be the text dataerror cannot be told apart from a
            // failure.
            return response;
        } catch (Exception exception) {
            this.midlet.hintPanel.show(5, exception.getMessage());
            return "dataerror";
        } 
    }

    /**
     * Does the same exchange as postString, but appends path to the URL and reads a four-byte
     * big-endian int. The value 3 passed to Connector.open is READ_WRITE. Callers see a reply of
     * -1 the same way as a failed request, and AuthThread maps both to one state.
     */
    public final int postForInt(String host, String body, String path) {
        DataInputStream dataInputStream = null;
        HttpConnection httpConnection = null;
        DataOutputStream dataOutputStream = null;
        try {
            if (this.midlet.actionIndex == 0) {
                httpConnection = (HttpConnection)Connector.open((new StringBuffer("http://")).append("10.0.0.172").append(path).toString(), 3, true);
                httpConnection.setRequestProperty("X-Online-Host", host);
            } else {
                httpConnection = (HttpConnection)Connector.open((new StringBuffer("http://")).append(host).append(path).toString(), 3, true);
            } 
            httpConnection.setRequestMethod("POST");
            httpConnection.setRequestProperty("Content-Type", "application/octet-stream");
            dataOutputStream = new DataOutputStream(httpConnection.openOutputStream());
            dataOutputStream.writeUTF(body);
            try {
                dataOutputStream.close();
            } catch (Exception exception) {
                this.midlet.hintPanel.show(5, exception.getMessage());
            } 
            if (httpConnection.getResponseCode() != 200) {
                httpConnection.close();
                return -1;
            } 
            dataInputStream = new DataInputStream(httpConnection.openInputStream());
            dataInputStream.available();
            // Fails with an exception, and so returns -1, if the body holds fewer than four bytes.
            int result = dataInputStream.readInt();
            try {
                dataInputStream.close();
            } catch (Exception exception) {
                this.midlet.hintPanel.show(5, exception.getMessage());
            } 
            try {
                httpConnection.close();
            } catch (Exception exception) {
                this.midlet.hintPanel.show(5, exception.getMessage());
            } 
            return result;
        } catch (Exception exception) {
            this.midlet.hintPanel.show(5, exception.getMessage());
            return -1;
        } 
    }

    /**
     * Reads a raw byte body one byte at a time after a two-byte length, publishing progress in
     * midlet.loadingMax and midlet.loadingProgress.
     */
    public final byte[] postForBytes(String host, String body) {
        HttpConnection httpConnection = null;
        DataOutputStream dataOutputStream = null;
        try {
            if (this.midlet.actionIndex == 0) {
                httpConnection = (HttpConnection)Connector.open("http://10.0.0.172", Connector.READ_WRITE, true);
                httpConnection.setRequestProperty("X-Online-Host", host);
            } else {
                httpConnection = (HttpConnection)Connector.open((new StringBuffer("http://")).append(host).toString(), Connector.READ_WRITE, true);
            } 
            httpConnection.setRequestMethod("POST");
            httpConnection.setRequestProperty("Content-Type", "application/octet-stream");
            dataOutputStream = new DataOutputStream(httpConnection.openOutputStream());
            dataOutputStream.writeUTF(body);
            try {
                dataOutputStream.close();
            } catch (Exception exception) {
                this.midlet.hintPanel.show(5, exception.getMessage());
            } 
            if (httpConnection.getResponseCode() != HttpConnection.HTTP_OK) {
                httpConnection.close();
                return null;
            } 
            InputStream inputStream = httpConnection.openInputStream();
            // Two-byte length prefix: first byte times 128 plus second byte
            int high = inputStream.read();
            int low = inputStream.read();
            // Bytes 2 and 5 give 2*128+5 = 261 bytes. An empty body makes both reads return -1,
            // giving -129, so the array allocation fails and the method returns null.
            int length = high * 128 + low;
            byte[] data = new byte[length];
            int k = 0;
            this.midlet.loadingMax = length;
            // loadingProgress counts from 0 up to loadingMax, one step per byte stored.
            this.midlet.loadingProgress = 0;
            while (k < length) {
                int b = inputStream.read();
                // A stream that ends early throws, and the outer catch reports it and returns
                // null, so a partial array is never returned.
                if (b < 0) {
                    throw new EOFException("Premature EOF");
                }
                data[k] = (byte)b;
                k++;
                this.midlet.loadingProgress++;
            } 
            try {
                inputStream.close();
            } catch (Exception exception) {
                this.midlet.hintPanel.show(5, exception.getMessage());
            } 
            try {
                httpConnection.close();
            } catch (Exception exception) {
                this.midlet.hintPanel.show(5, exception.getMessage());
            } 
            return data;
        } catch (Exception exception) {
            this.midlet.hintPanel.show(5, exception.getMessage());
            return null;
        } 
    }
}
