package com.garlevel.dmsapi;

import com.garlevel.eworkstyle.supportbeans.EWLogger;
import com.garlevel.omni.jts.client.NGOEjbApi;
import com.garlevel.omni.jts.client.NGOEjbInterface;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.Socket;

import org.apache.log4j.Logger;

/**
 * This is used to make DMS calls through the DMS java Kit.
 * This class is used to connect to the JTS Server and pass the Input and Output XML's.
 */

public class DMSCallBroker {
    /**
     * To Execute DMS APIs.
     * This is the overloaded method used to get the output from the JTS Server through the EJB interface
     * when isJ2EE is set, otherwise over a normal socket.
     * @param inputXMLString the input XML as a String.
     * @param jtsIP the JTS server IP Address.
     * @param jtsPort the JTS server's port number.
     * @param strEncoding The encoding.
     * @param debug flag to indicate if debugging
     * @param isJ2EE whether the call goes through the EJB interface.
     * @return java.lang.String.
     */
    public static String execute(String inputXMLString, String jtsIP, int jtsPort, String strEncoding, int debug, boolean isJ2EE)
            throws IOException {
        // With isJ2EE the call goes through the EJB interface, and jtsIP, jtsPort, strEncoding and
        // debug are not read. Otherwise it goes to the socket overload below.
        if (isJ2EE) {
            Logger webxmlLog = EWLogger.getLogger("webxmllog");
            Logger websocketLog = EWLogger.getLogger("websocketlog");

            // 8 is the length of "<Option>", so "<Option>Foo</Option>" gives callName "Foo". Both
            // tags must be present in that order, or substring throws before any call is made.
            String callName = inputXMLString.substring(inputXMLString.indexOf("<Option>") + 8, inputXMLString.indexOf("</Option>"));
            // Time is measured up to the log line, so it covers the call, password stripping and
            // XML logging.
            long startTime = System.currentTimeMillis();

            NGOEjbInterface ejbInterface = null;
            ejbInterface = new NGOEjbApi();            
            String strReturn = ejbInterface.ngoExecuteCall(inputXMLString);

            String strToDebugInput = removePasswordTag(inputXMLString);
            String strToDebugOutput = removePasswordTag(strReturn);

            webxmlLog.debug(strToDebugInput);
            webxmlLog.debug(strToDebugOutput);

            websocketLog.debug("Call " + callName + " took " + (System.currentTimeMillis() - startTime) + " ms");

            return strReturn;

        } else {
            return execute(inputXMLString, jtsIP, jtsPort, strEncoding, debug);
        }
    }

    /**
     * To Execute DMS APIs.
     * This is the overloaded method used to get the output from the JTS Server synchronously over a normal socket.
     * @param inputXMLString the input XML as a String.
     * @param jtsIP the JTS server IP Address.
     * @param jtsPort the JTS server's port number.
     * @param debug flag to indicate if debugging (the value of this flag is not used)
     * @return java.lang.String.
     */
    public static String execute(String inputXMLString, String jtsIP, int jtsPort, int debug)
            throws IOException {
        // Each call opens a new connection and closes it in finally, even when the exchange
        // throws.
        Socket sock = new Socket(jtsIP, jtsPort);
        String recieveBuffer;
        try {
            // "8859_1" is Java's name for ISO-8859-1, one byte per char. Characters outside it
            // become '?' when encoded.
            recieveBuffer = readWriteObject(inputXMLString, sock, "8859_1");
        } finally {
            sock.close();
        }
        return recieveBuffer;
    }

    /**
     * To Execute DMS APIs.
     * This is the overloaded method used to get the output from the JTS Server synchronously over a normal socket.
     * @param inputXMLString the input XML as a String.
     * @param jtsIP the JTS server IP Address.
     * @param jtsPort the JTS server's port number.
     * @param strEncoding The encoding.
     * @param debug flag to indicate if debugging (the value of this flag is not used)
     * @return java.lang.String.
     */
    public static String execute(String inputXMLString, String jtsIP, int jtsPort, String strEncoding, int debug)
            throws IOException {
        Socket sock = new Socket(jtsIP, jtsPort);
        String recieveBuffer;
        try {
            recieveBuffer = readWriteObject(inputXMLString, sock, strEncoding);
        } finally {
            sock.close();
        }
        return recieveBuffer;
    }

    /**
     * To Execute DMS APIs.
     * This is the overloaded method used to get the output from the JTS Server synchronously over a normal socket.
     * @param inputXMLString the input XML as an array of bytes .
     * @param jtsIP the JTS server IP Address.
     * @param jtsPort the JTS server's port number.
     * @param debug flag to indicate if debugging (the value of this flag is not used)
     * @return byte[].
     */
    public static byte[] execute(byte[] inputXMLString, String jtsIP, int jtsPort, int debug)
            throws IOException {
        Socket sock = new Socket(jtsIP, jtsPort);
        byte[] recieveBuffer;
        try {
            recieveBuffer = readWriteObject(inputXMLString, sock, "8859_1");
        } finally {
            sock.close();
        }
        return recieveBuffer;
    }

    /**
     * To Execute DMS APIs.
     * This is the overloaded method used to get the output from the JTS Server synchronously over a normal socket.
     * @param inputXMLString the input XML as an array of bytes .
     * @param jtsIP the JTS server IP Address.
     * @param jtsPort the JTS server's port number.
     * @param strEncoding The encoding.
     * @param debug flag to indicate if debugging (the value of this flag is not used)
     * @return byte[].
     */
    public static byte[] execute(byte[] inputXMLString, String jtsIP, int jtsPort, String strEncoding, int debug)
            throws IOException {
        Socket sock = new Socket(jtsIP, jtsPort);
        byte[] recieveBuffer;
        try {
            recieveBuffer = readWriteObject(inputXMLString, sock, strEncoding);
        } finally {
            sock.close();
        }
        return recieveBuffer;
    }

    /**
     * To Execute DMS APIs.
     * This is the overloaded method used to get the output from the JTS Server synchronously over an already open socket.
     * @param inputXMLString the input XML as an array of bytes .
     * @param sock the socket connected to the JTS server.
     * @param debug flag to indicate if debugging (the value of this flag is not used)
     * @return byte[].
     */
    public static byte[] execute(byte[] inputXMLString, Socket sock, int debug)
            throws IOException {
        // The socket is left open, because the caller owns it and may use it for further
        // exchanges.
        byte[] recieveBuffer = readWriteObject(inputXMLString, sock, "8859_1");
        return recieveBuffer;
    }

    /**
     * To Execute DMS APIs.
     * This is the overloaded method used to get the output from the JTS Server synchronously over an already open socket.
     * @param inputXMLString the input XML as an array of bytes .
     * @param sock the socket connected to the JTS server.
     * @param strEncoding The encoding.
     * @param debug flag to indicate if debugging (the value of this flag is not used)
     * @return byte[].
     */
    public static byte[] execute(byte[] inputXMLString, Socket sock, String strEncoding, int debug)
            throws IOException {
        byte[] recieveBuffer = readWriteObject(inputXMLString, sock, strEncoding);
        return recieveBuffer;
    }

    /**
     * To Execute DMS APIs.
     * This is the overloaded method used to get the output from the JTS Server synchronously over an already open socket.
     * @param inputXMLString the input XML as a String .
     * @param sock the socket connected to the JTS server.
     * @param debug flag to indicate if debugging (the value of this flag is not used)
     * @return java.lang.String.
     */
    public static String execute(String inputXMLString, Socket sock, int debug)
            throws IOException {
        String recieveBuffer = readWriteObject(inputXMLString, sock, "8859_1");
        return recieveBuffer;
    }

    /**
     * To Execute DMS APIs.
     * This is the overloaded method used to get the output from the JTS Server synchronously over an already open socket.
     * @param inputXMLString the input XML as a String .
     * @param sock the socket connected to the JTS server.
     * @param strEncoding The encoding.
     * @param debug flag to indicate if debugging (the value of this flag is not used)
     * @return java.lang.String.
     */
    public static String execute(String inputXMLString, Socket sock, String strEncoding, int debug)
            throws IOException {
        String recieveBuffer = readWriteObject(inputXMLString, sock, strEncoding);
        return recieveBuffer;
    }

    /**
     * Writes the length-prefixed request to the socket and reads back the length-prefixed response.
     */
    private static String readWriteObject(String inputXMLString, Socket sock, String strEncoding) throws IOException {
        Logger webxmlLog = EWLogger.getLogger("webxmllog");
        Logger websocketLog = EWLogger.getLogger("socketlog");

        // The request is parsed before anything is sent, so a request without both Option tags
        // fails without touching the socket.
        String callName = inputXMLString.substring(inputXMLString.indexOf("<Option>") + 8, inputXMLString.indexOf("</Option>"));

        // These streams are never closed here, because closing them would close the caller's
        // socket.
        DataOutputStream oOut = new DataOutputStream(
                new BufferedOutputStream(sock.getOutputStream()));
        DataInputStream oIn = new DataInputStream(
                new BufferedInputStream(sock.getInputStream()));

        // The length prefix counts encoded bytes, not chars. In UTF-8 "é" counts as 2.
        byte[] SendStream = inputXMLString.getBytes(strEncoding);
        int strLen = SendStream.length;

        long startTime = System.currentTimeMillis();

        // Frame layout is a 4-byte big-endian length followed by the bytes, so 100 bytes of XML
        // send 104 bytes. flush pushes them out of the buffer so the server can start.
        oOut.writeInt(strLen);
        oOut.write(SendStream, 0, strLen);
        oOut.flush();
        SendStream = null;
        int length = 0;

        // The response uses the same framing. readInt and readFully block until all bytes arrive
        // and throw EOFException if the stream ends early. A negative length makes the array
        // allocation throw.
        length = oIn.readInt();
        byte readStream[] = new byte[length];
        oIn.readFully(readStream);
        String stroutputXML = new String(readStream, strEncoding);
        readStream = null;

        // Passwords are stripped before the XML is logged
        String strToDebugInput = removePasswordTag(inputXMLString);
        String strToDebugOutput = removePasswordTag(stroutputXML);
        webxmlLog.debug(strToDebugInput);
        webxmlLog.debug(strToDebugOutput);

        // Timing starts after encoding. It covers sending, waiting, decoding and password
        // stripping.
        websocketLog.debug("Call " + callName + " took " + (System.currentTimeMillis() - startTime) + " ms");

        return stroutputXML;
    }

    public static String execute(String inputXMLString, String jtsIP, int jtsPort, int debug, String path, String strEncoding) throws IOException {
        Socket sock = new Socket(jtsIP, jtsPort);
        String recieveBuffer;
        try {
            recieveBuffer = readWriteObject(inputXMLString, sock, strEncoding, path);
        } finally {
            sock.close();
        }
        return recieveBuffer;
    }

    /**
     * This uses the same framing and logging as the three-argument String version, but the timing
     * goes to websocketlog.
     */
    private static String readWriteObject(String inputXMLString, Socket sock, String strEncoding, String path) throws IOException {

        Logger webxmlLog = EWLogger.getLogger("webxmllog");
        Logger socketLog = EWLogger.getLogger("websocketlog");

        String callName = inputXMLString.substring(inputXMLString.indexOf("<Option>") + 8, inputXMLString.indexOf("</Option>"));

        DataOutputStream oOut = new DataOutputStream(
                new BufferedOutputStream(sock.getOutputStream()));
        DataInputStream oIn = new DataInputStream(
                new BufferedInputStream(sock.getInputStream()));

        byte[] SendStream = inputXMLString.getBytes(strEncoding);
        int strLen = SendStream.length;

        long startTime = System.currentTimeMillis();

        oOut.writeInt(strLen);
        oOut.write(SendStream, 0, strLen);
        oOut.flush();
        SendStream = null;
        int length = 0;

        length = oIn.readInt();
        byte readStream[] = new byte[length];
        oIn.readFully(readStream);
        String stroutputXML = new String(readStream, strEncoding);
        readStream = null;

        // Passwords are stripped before the XML is logged
        String strToDebugInput = removePasswordTag(inputXMLString);
        String strToDebugOutput = removePasswordTag(stroutputXML);
        webxmlLog.debug(strToDebugInput);
        webxmlLog.debug(strToDebugOutput);

        socketLog.debug("Call " + callName + " took " + (System.currentTimeMillis() - startTime) + " ms");

        return stroutputXML;
    }

    /**
     * Writes the length-prefixed request bytes to the socket and reads back the length-prefixed response bytes.
     */
    private static byte[] readWriteObject(byte[] inputXMLString, Socket sock, String strEncoding) throws IOException {
        // The bytes are sent exactly as given, and nothing is logged. strEncoding plays no part in
        // the exchange.
        DataOutputStream oOut = new DataOutputStream(
                new BufferedOutputStream(sock.getOutputStream()));
        DataInputStream oIn = new DataInputStream(
                new BufferedInputStream(sock.getInputStream()));
        oOut.writeInt(inputXMLString.length);
        oOut.write(inputXMLString, 0, inputXMLString.length);
        oOut.flush();

        int length = 0;
        length = oIn.readInt();

        byte readStream[] = new byte[length];
        oIn.readFully(readStream);
        return (readStream);
    }

    /**
     * Appends xmlOutput to the end of the file, creating the file if it does not exist. getBytes
     * uses the platform default charset. IOExceptions are printed and swallowed.
     */
    private static void generateLog(String filePath, String xmlOutput) {
        RandomAccessFile raf = null;
        File f1 = null;
        try {
            f1 = new File(filePath);
            raf = new RandomAccessFile(f1, "rw");
            raf.seek(raf.length());
            raf.write(xmlOutput.getBytes());
            raf.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        finally
        {
            try {
                if (raf != null) 
                { 
                	raf.close(); 
                	raf = null; 
                } 
                f1 = null;
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Removes every OldPassword, Password and UserPassword element with its tags and content, so
     * their values stay out of the XML logs.
     */
    private static String removePasswordTag(String strXml) {
        String strPrev = "";
        String strPost = "";

        // If none of the three tags is present, the input is returned unchanged without building
        // new strings.
        if (strXml.indexOf("<Password>") == -1 && strXml.indexOf("<OldPassword>") == -1 && strXml.indexOf("<UserPassword>") == -1) {
            return strXml;
        }

        while (strXml.indexOf("<OldPassword>") != -1) {
            strPrev = strXml.substring(0, strXml.indexOf("<OldPassword>"));
            // 14, 11 and 15 are the lengths of "</OldPassword>", "</Password>" and
            // "</UserPassword>". Each pass removes the first remaining element of that kind.
            strPost = strXml.substring(strXml.indexOf("</OldPassword>") + 14);

            strXml = strPrev + strPost;
        }

        while (strXml.indexOf("<Password>") != -1) {
            strPrev = strXml.substring(0, strXml.indexOf("<Password>"));
            strPost = strXml.substring(strXml.indexOf("</Password>") + 11);

            strXml = strPrev + strPost;
        }

        while (strXml.indexOf("<UserPassword>") != -1) {
            strPrev = strXml.substring(0, strXml.indexOf("<UserPassword>"));
            strPost = strXml.substring(strXml.indexOf("</UserPassword>") + 15);

            strXml = strPrev + strPost;
        }

        return strXml;
    }
}
