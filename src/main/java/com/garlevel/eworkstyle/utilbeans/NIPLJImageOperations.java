/*
 * Rotates a page of a stored document and stores the result back as a new image. rotateDocument
 * drives the flow: getDocumentSMS fetches the document bytes into boutStream, createTemporaryFile
 * writes them to a temp file, calcNetRotation turns the requested operations into one angle,
 * RotateAnyFile rotates the file in place, addDocumentSMS uploads it, and changeDocProperty points
 * the document at the new image index. The helpers report failure through the shared bFailed flag
 * rather than by throwing, so rotateDocument checks it after each step. The volume index, temp
 * file and image bytes also travel between the steps as instance fields.
 */
package com.garlevel.eworkstyle.utilbeans;

import ISPack.CPISDocumentTxn;
import ISPack.ISUtil.JPDBRecoverDocData;
import ISPack.ISUtil.JPISException;
import ISPack.ISUtil.JPISIsIndex;

import Jdts.DataObject.JPDBString;

import com.garlevel.dmsapi.DMSInputXml;
import com.garlevel.dmsapi.DMSXmlResponse;
import com.garlevel.eworkstyle.supportbeans.EWException;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;
import com.garlevel.niplj.NIPLJ;
import com.garlevel.niplj.codec.DecodeParam;
import com.garlevel.niplj.codec.EncodeParam;
import com.garlevel.niplj.codec.bmp.BmpEncodeParam;
import com.garlevel.niplj.codec.gif.GifEncodeParam;
import com.garlevel.niplj.codec.jpeg.JpegEncodeParam;
import com.garlevel.niplj.codec.jpeg.JpegEncoder;
import com.garlevel.niplj.codec.tif6.Tif6EncodeParam;
import com.garlevel.niplj.codec.tif6.Tif6Encoder;
import com.garlevel.niplj.fileformat.Tif6;
import com.garlevel.niplj.generic.NGIMException;
import com.garlevel.niplj.generic.NG_BufferedImageOperations;
import com.garlevel.niplj.io.RandomInputStream;
import com.garlevel.niplj.io.RandomInputStreamSource;
import com.garlevel.niplj.io.RandomOutputStream;
import com.garlevel.niplj.io.RandomOutputStreamSource;
import com.garlevel.niplj.operations.NG_ImageProducer;

import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Panel;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.StringTokenizer;

import javax.servlet.http.HttpSession;

/**
 * NIPLJImageOperations provides support for rotate Document operation.
 */

public class NIPLJImageOperations extends Panel{

    /**
     * Receives the downloaded document bytes; createTemporaryFile closes it and sets it to null
     * once they are written out.
     */
    ByteArrayOutputStream boutStream = new ByteArrayOutputStream();
    JPDBString siteName = new JPDBString();
    int rotationAngle = 0;
    /**
     * Parsed from the image index in rotateDocument and reused by addDocumentSMS as the upload
     * volume, so it must be set before the upload.
     */
    int volIndex = 0;
    int status = 0;
    String imgIndex = "";
    String outXml = "";
    String tempFileName = "";
    File newFile = null;
    FileOutputStream fos = null;
    DMSXmlResponse retXml = null;
    /**
     * Error flag shared by the helper methods; reset at the start of each rotateDocument call and
     * set by any helper whose call fails.
     */
    private boolean bFailed = false;

    public void rotateDocument(HttpSession session, String strJTSAddress, int iJTSPort, int iSiteId, String strCabName, String strISIndex, String docName, String docExt, String transOperation, int currentPageNo, String docId, String docSize, String m_NoofPages) {
        EWSessionBean sessionBean = (EWSessionBean) session.getAttribute("sessionBean");

        JPISIsIndex NewIsIndex = new JPISIsIndex();
        // The image index arrives as "image#volume"; the first token is the image index and the
        // second the volume index.
        if(strISIndex != null && strISIndex.indexOf("#") != -1) {
            StringTokenizer st1 = new StringTokenizer(strISIndex, "#");
            imgIndex = st1.nextToken();
            volIndex = Integer.parseInt(st1.nextToken());
        }
        int iImgIndex = Integer.parseInt(imgIndex);

        bFailed = false;
        // Downloads the current document image from the image server into boutStream.
        getDocumentSMS(strJTSAddress, iJTSPort, strCabName, iSiteId, volIndex, iImgIndex);
        if(bFailed)
            return;
        tempFileName = createTemporaryFile(docName, docExt);
        if(bFailed) {
            if(newFile != null)
                newFile.delete();
            return;
        }

        // Turns the comma-separated operations into one angle; a net angle of zero skips
        // RotateAnyFile but the file is still uploaded below.
        rotationAngle = calcNetRotation(transOperation);
        // Input and output are the same temp file, so the rotation overwrites it; a result of 0
        // means RotateAnyFile failed, and the upload is then skipped.
        if(rotationAngle != 0 && RotateAnyFile(tempFileName, tempFileName, currentPageNo, rotationAngle) == 0) {
            newFile.delete();
            return;
        }

        // Uploads the temp file as a new image; AddDocument_MT fills NewIsIndex, which
        // changeDocProperty needs, so this must run first.
        addDocumentSMS(sessionBean, tempFileName, NewIsIndex);
        try {
            if(!bFailed)
                changeDocProperty(sessionBean, NewIsIndex, docId, docSize,m_NoofPages, strCabName);
        } catch (EWException e) {
            e.printStackTrace();
        }

        boolean bDel = false;
        try {
            bDel = newFile.delete();
        } catch(Exception ex) {
            ex.printStackTrace();
        }

        // If the immediate delete fails, the JVM is asked to remove the temp file when it exits.
        if(!bDel)
            newFile.deleteOnExit();
    }

    /**
     * MediaTracker needs a Component to watch image loading, which this class provides by
     * extending Panel.
     */
    MediaTracker tracker = null;

    /**
     * Returns 1 on success and 0 if any step throws. PageNo picks the page in multi-page TIFFs,
     * and angle is in degrees, as produced by calcNetRotation.
     */
    public int RotateAnyFile(String strInputFileName,
                String strOutputFile, int PageNo, int angle) {
        try {

            if (strInputFileName == null) {
                throw new NGIMException(-7055);
            }

            if (strOutputFile == null) {
                throw new NGIMException(-7056);
            }
            RandomInputStreamSource riss = null;
            riss = new RandomInputStreamSource(strInputFileName);
            RandomInputStream ris = riss.getStream();
            // The format code picks the encoder below: 1 TIFF, 2 bitmap, 3 JPEG, 5 GIF; any other
            // code throws.
            int m_FileType = NIPLJ.getFileFormat(riss);
            Image m_image = null;
            int m_DecompType = 0;
            int m_CompType = 0;
            int iNoOfPages = 0;
            EncodeParam encdParam = null;
            JpegEncodeParam jpegEncParam = null;
            DecodeParam decode = null;
            DecodeParam decodetemp=null;
            Image m_OutImage = null;
            // For multi-page TIFFs the rotated page is written to this scratch file, which is
            // relative to the working directory, and later merged into the output.
            String strTemp = "~$tmp1.tif";
            String strOutFileName = strOutputFile;
            tracker = new MediaTracker(this);
            NG_BufferedImageOperations m_ngBuffImage = null;
            switch (m_FileType) {
                case 2: // Bitmap
                    encdParam = new BmpEncodeParam();
                    break;
                case 3: // Jpeg
                    encdParam = new JpegEncodeParam();
                    break;
                case 1: // Tiff
                    iNoOfPages = Tif6.getPageCount(ris);
                    // The page must exist; for example, PageNo 4 in a 3-page TIFF throws -7082.
                    if (iNoOfPages > 0 && iNoOfPages >= PageNo) { // check for valid PageNo

                        if (iNoOfPages > 1) {
                            strOutFileName = strTemp;
                        }
                        m_CompType = Tif6.getCompressionType(ris, PageNo);
                        // Compression types 1 to 5 and 32773 are re-encoded with the same
                        // compression by the generic decode, rotate and encode steps further down.
                        if ((m_CompType >= 1 && m_CompType <= 5)||
                            m_CompType == 32773 ) {

                            encdParam = new Tif6EncodeParam(m_CompType);
                        }
                        else
                        {

                          // For any other compression, the page's JPEG data is extracted and
                          // rotated through several scratch files in the working directory.
                          File fle = new File("~rotated.tif");
                          fle.delete();
                          byte[] jpeg = null;
                          jpeg = Tif6.isTifJpegCompressed(ris, PageNo);

                          FileOutputStream fos = new FileOutputStream("~orig.tif");
                          if(jpeg!=null){
                          fos.write(jpeg);
                          }
                          fos.close();

                          // Format 0 makes the generic decode, rotate and encode steps below skip
                          // this page, because it has already been handled here.
                          m_FileType = 0;
                          m_image =Toolkit.getDefaultToolkit().getImage("~orig.tif");
                          tracker.addImage(m_image, 1);
                          // Blocks until the toolkit has fully loaded the image, so that rotate
                          // gets complete pixels.
                          tracker.waitForAll();
                          m_OutImage = NIPLJ.rotate(m_image, angle);
                          jpegEncParam = new JpegEncodeParam();
                          RandomOutputStreamSource randomOutputStreamSource = new RandomOutputStreamSource("~rotated.tif");
                          RandomOutputStream randomOutputStream = randomOutputStreamSource.getStream();
                          JpegEncoder jpegEncoder = new JpegEncoder(m_OutImage, jpegEncParam, randomOutputStream);
                          jpegEncoder.startProduction();

                          decode = new DecodeParam(0);
                          Image img= NIPLJ.decodeToImage("~rotated.tif",decode);
                          NG_BufferedImageOperations ng_BufImg=new NG_BufferedImageOperations();
                          ng_BufImg.FillInImage(img, true);
                          Thread thd = Thread.currentThread();
                          // Polls every 500 ms until the buffered image reports all rows filled;
                          // the loop has no timeout.
                          while((ng_BufImg.NoOfRowsSet!=ng_BufImg.ImageDimension.height)){
                            try {
                              thd.sleep(500);
                            }
                            catch (Exception ex){
                              ex.printStackTrace();
                            }
                          }
                          NG_ImageProducer producer1=new NG_ImageProducer(
                              ng_BufImg,new Rectangle(ng_BufImg.ImageDimension.width,ng_BufImg.ImageDimension.height),new Rectangle(ng_BufImg.ImageDimension.width,ng_BufImg.ImageDimension.height), 1);
                          // The rotated page is written back as a TIFF using compression type 6.
                          encdParam = new Tif6EncodeParam(6);
                          RandomOutputStreamSource ross = new RandomOutputStreamSource(strOutFileName);
                          Tif6Encoder tiffEncoder = new  Tif6Encoder(encdParam, ross.getStream(), "~rotated.tif");
                          producer1.startProduction(tiffEncoder);

                          // Encoding runs asynchronously, so this polls until the encoder flags
                          // that all image data has been written.
                          while (!tiffEncoder.m_isCompleteImageDataEncoded) {
                              try {
                                  Thread.sleep(500);
                              } catch (Exception ex) {
                                  ex.printStackTrace();
                              }
                          }
                          ris.close();
                          File f1 = new File("~orig.tif");
                          f1.delete();
                          // A single-page TIFF is finished at this point; a multi-page one
                          // continues to the merge step below.
                          if (iNoOfPages <= 1)
                              return 1;
                        }
                    } else {
                        throw new NGIMException(-7082);
                    }
                    break;
                case 5: // GIF
                    encdParam = new GifEncodeParam();
                    break;
                case 0: // Unsupported format for Encoding
                default:
                    throw new NGIMException(-7070);
            }
            // The generic path decodes the requested page, rotates it and encodes it with the
            // encoder parameters chosen above.
            if (m_FileType != 0) {
                decode = new DecodeParam(PageNo, m_DecompType);
                m_image = NIPLJ.decodeToImage(riss, decode);
                m_OutImage = NIPLJ.rotate(m_image, angle);
            }

            switch (m_FileType) {

                case 1:
                case 2:
                case 3:
                case 5:
                    NIPLJ.encodeFromImage(m_OutImage, strOutFileName,
                                          encdParam);
                    break;
            }


            // The input stream is closed before the output is written, because the caller passes
            // the same path for input and output.
            riss.getStream().close();
            // To merge a multi-page TIFF, the original bytes are copied to the output, the rotated
            // page from the scratch file is inserted at PageNo, and then the page at PageNo is
            // deleted.
            if (iNoOfPages > 1) {
                RandomAccessFile src = null;
                try {
                    src = new RandomAccessFile(strOutputFile, "rw");
                } catch (Exception ef) {
                    ef.printStackTrace();
                    File fTempFile = new File(strTemp);
                    fTempFile.delete();
                    throw new NGIMException(-6000);
                }
                RandomOutputStream OutStream = null;
                byte[] InputFileByteArray = null;
                try {
                    RandomInputStreamSource Source = new RandomInputStreamSource(
                            strInputFileName);
                    RandomInputStream SourceStream = Source.getStream();
                    OutStream = new RandomOutputStream(src);

                    InputFileByteArray = SourceStream.getByteSource();
                    OutStream.write(InputFileByteArray);
                    OutStream.close();
                    OutStream = null;
                    InputFileByteArray = null;
                    src.close();
                    SourceStream.close();
                    Tif6.insertTif6IntoTif6(strTemp, strOutputFile, PageNo);
                    Tif6.deletePageTif6(strOutputFile, PageNo);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    if (OutStream != null) { // close the OutStream
                        OutStream.close();
                        OutStream = null;
                    }
                    File fTempFile = new File(strTemp);
                    fTempFile.delete();
                    File fOutFile = new File(strOutFileName);
                    fOutFile.delete();
                    // Rethrown after removing the scratch and output files, so the outer handler
                    // returns 0.
                    throw ex;
                }
                File fTempFile = new File(strTemp);
                fTempFile.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
        return 1;
    }

    public void getDocumentSMS(String strJTSAddress, int iJTSPort, String strCabName, int iSiteId, int volIndex, int imgIndex) {
        try {
            // Streams the document's bytes into boutStream and the site name into siteName; a
            // JPISException only sets bFailed.
            CPISDocumentTxn.GetDocInFile_MT(null, strJTSAddress, (short) iJTSPort, strCabName, (short) iSiteId, (short) volIndex, imgIndex, null, boutStream, siteName);
        } catch (JPISException ex) {
            ex.printStackTrace();
            bFailed = true;
        }
    }

    public String createTemporaryFile(String docName, String docExt) {
        byte prev[] = boutStream.toByteArray();
        String strFileName = "";
        try {
            // File.createTempFile rejects prefixes shorter than three characters, so short names
            // are padded; for example, "ab" becomes "ab___".
            newFile = File.createTempFile(docName.length() < 3 ? docName + "___" : docName,"." + docExt);
            strFileName = newFile.getAbsolutePath();
            fos = new FileOutputStream(newFile.getAbsolutePath());
            fos.write(prev);
            if(fos != null) {
                fos.close();
                fos = null;
            }
            if(boutStream != null) {
                boutStream.close();
                boutStream = null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            bFailed = true;
        }
        return strFileName;
    }

    /**
     * Each "1" counts one right turn, each "2" one left turn, and each "3" two right turns; other
     * tokens are ignored. For example, "1,1,2,3" gives 4 right and 1 left, so 3, which returns
     * 270.
     */
    public int calcNetRotation(String transOperation) {
        int leftRotationCount = 0;
        int rightRotationCount = 0;
        int rotationCount = 0;
        int netRotationAngle = 0;
        StringTokenizer st = new StringTokenizer(transOperation, ",");
        String tmp = null;
        while(st.hasMoreTokens()) {
            tmp = st.nextToken();
            if(tmp.equals("1"))
                rightRotationCount++;
            else if(tmp.equals("2"))
                leftRotationCount++;
            else if(tmp.equals("3"))
                rightRotationCount += 2;
        }
        // Java's % keeps the sign, so more left turns give a negative count from -3 to -1.
        rotationCount = (rightRotationCount - leftRotationCount) % 4;
        if(rotationCount == 0 && netRotationAngle == 180)
            netRotationAngle = 180;
        else if(rotationCount == 0)
            netRotationAngle = 0;
        else if(rotationCount > 0)
            netRotationAngle = rotationCount * 90;
        else
            netRotationAngle = 270 * Math.abs(rotationCount) - 360 * (Math.abs(rotationCount) - 1);
       return netRotationAngle;
    }

    public void addDocumentSMS(EWSessionBean sessionBean, String strFileName, JPISIsIndex newIsIndex) {

        JPDBRecoverDocData oRecoverDocData  = new JPDBRecoverDocData();
        try {
            // Uploads to the image server configured in the session bean, not the one used for the
            // download, using the volIndex parsed in rotateDocument.
            CPISDocumentTxn.AddDocument_MT(null, sessionBean.getImgSrvrIP(), sessionBean.getImgSrvrPort(), sessionBean.getImgSrvrCabName(), (short)volIndex, strFileName, oRecoverDocData, "", newIsIndex);
        } catch (JPISException ex) {
            ex.printStackTrace();
            bFailed = true;
        }
    }

    public void changeDocProperty(EWSessionBean sessionBean, JPISIsIndex NewIsIndex, String docId, String docSize,String m_NoofPages,String cabinetName) throws EWException {
        // Builds the new image reference as "docIndex#volumeId#" from the index filled in by the
        // upload.
        String strDocImageIndex = NewIsIndex.m_nDocIndex + "#" + NewIsIndex.m_sVolumeId + "#";
        DMSInputXml ipXml = new DMSInputXml();
        String inputXml = ipXml.getChangeDocumentPropertyXml(cabinetName, sessionBean.getUserDbId(), null, docId, m_NoofPages, null, null, sessionBean.getCurrentDateTime(), null, null, null, null, null, docSize, null, strDocImageIndex, null, null, "", null, null, null, null, null, null, null, null, null, null, null, null, null);
        try {
            // The server's reply is kept in outXml and retXml; an IOException is only printed.
            outXml = sessionBean.execute(inputXml);
            retXml = new DMSXmlResponse(outXml);
        } catch (IOException ioEx) {
            ioEx.printStackTrace();
        }
    }
}
