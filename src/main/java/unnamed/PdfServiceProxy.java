/*
 * Client-side Binder proxy that turns each PdfServiceInterface call into one synchronous
 * transaction on the remote IBinder. Every method follows the same path: obtain request and reply
 * parcels, write the interface token and then the arguments, transact with a fixed method code,
 * let the reply rethrow any exception the remote side reported, then unparcel the result and
 * recycle both parcels. The only state is the remote binder, so the proxy does not check any order
 * between calls. Some methods declare RemoteException, while others rethrow it undeclared through
 * sneakyThrow.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.pdf.content.PdfPageGotoLinkContent;
import android.graphics.pdf.content.PdfPageImageContent;
import android.graphics.pdf.content.PdfPageLinkContent;
import android.graphics.pdf.content.PdfPageTextContent;
import android.graphics.pdf.models.FormEditRecord;
import android.graphics.pdf.models.FormWidgetInfo;
import android.graphics.pdf.models.PageMatchBounds;
import android.graphics.pdf.models.selection.PageSelection;
import android.graphics.pdf.models.selection.SelectionBoundary;
import android.os.IBinder;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;

import androidx.pdf.RenderParams;
import androidx.pdf.annotation.models.PdfObject;
import androidx.pdf.models.Dimensions;

import java.util.List;

public final class PdfServiceProxy implements PdfServiceInterface {
    /**
     * Binder of the remote service. It must be assigned before any method is called, because every
     * call dereferences it and a null value fails with NullPointerException. asBinder returns this
     * same reference.
     */
    public IBinder remote;

    @Override
    public final IBinder asBinder() {
        return this.remote;
    }

    /**
     * Transaction code 14 with no arguments. The whole body sits inside a catch of Throwable, so a
     * RemoteException from a dead binder or an unhandled code still escapes through sneakyThrow,
     * even though the method declares no checked exception.
     */
    @Override
    public final void closePdfDocument() {
        try {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                // The token written first lets the receiving stub check that the parcel was built
                // for this interface. The arguments must then follow in exactly the order the
                // remote side reads them.
                data.writeInterfaceToken(PdfServiceInterface.DESCRIPTOR);
                // Flags 0 makes this a blocking two-way call. transact returns false when the
                // remote side does not handle the code, and that case is turned into a
                // RemoteException below.
                if (this.remote.transact(14, data, reply, 0)) {
                    // Rethrows an exception that the remote implementation wrote into the reply,
                    // so a failure there surfaces here instead of as a missing result.
                    reply.readException();
                } else {
                    throw new RemoteException("Method closePdfDocument is unimplemented.");
                }
            } finally {
                // Both parcels go back to the pool on every path, including the throwing ones, and
                // must not be touched after this point.
                reply.recycle();
                data.recycle();
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Code 22: sends the int argument, then the position as a typed object, then the types array.
     * It gets back one PdfObject, or null if the remote side wrote a null marker.
     */
    @Override
    public final PdfObject getTopPageObjectAtPosition(int i, PointF position, int[] types)
            throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(PdfServiceInterface.DESCRIPTOR);
            data.writeInt(i);
            data.writeTypedObject(position, 0);
            data.writeIntArray(types);
            if (this.remote.transact(22, data, reply, 0)) {
                reply.readException();
                // The return value is fully unparceled before the finally block recycles the
                // reply, so the caller never holds data tied to a recycled parcel.
                return reply.readTypedObject(PdfObject.CREATOR);
            }
            throw new RemoteException("Method getTopPageObjectAtPosition is unimplemented.");
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Code 23: returns the single int the remote side wrote after its exception header.
     */
    @Override
    public final int getLinearizationStatus() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(PdfServiceInterface.DESCRIPTOR);
            if (this.remote.transact(23, data, reply, 0)) {
                reply.readException();
                return reply.readInt();
            }
            throw new RemoteException("Method getLinearizationStatus is unimplemented.");
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Code 12: same shape as getLinearizationStatus, reading one int.
     */
    @Override
    public final int getFormType() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(PdfServiceInterface.DESCRIPTOR);
            if (this.remote.transact(12, data, reply, 0)) {
                reply.readException();
                return reply.readInt();
            }
            throw new RemoteException("Method getFormType is unimplemented.");
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Code 8: writes the int argument and then both selection boundaries, in that order. A null
     * boundary is sent as a null marker by writeTypedObject, and the PageSelection read back may
     * likewise be null. Remote failures are rethrown undeclared.
     */
    @Override
    public final PageSelection selectPageText(int i, SelectionBoundary start, SelectionBoundary end) {
        try {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken(PdfServiceInterface.DESCRIPTOR);
                data.writeInt(i);
                data.writeTypedObject(start, 0);
                data.writeTypedObject(end, 0);
                if (this.remote.transact(8, data, reply, 0)) {
                    reply.readException();
                    return reply.readTypedObject(PageSelection.CREATOR);
                }
                throw new RemoteException("Method selectPageText is unimplemented.");
            } finally {
                reply.recycle();
                data.recycle();
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Code 2: the page count is read as a plain int.
     */
    @Override
    public final int getNumPages() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(PdfServiceInterface.DESCRIPTOR);
            if (this.remote.transact(2, data, reply, 0)) {
                reply.readException();
                return reply.readInt();
            }
            throw new RemoteException("Method numPages is unimplemented.");
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Code 17: sends the int argument and the edit record, then reads back a list of Rect built
     * with createTypedArrayList. The raw List type carries no element type, so callers must cast
     * each element to Rect.
     */
    @Override
    public final List applyEdit(int i, FormEditRecord formEditRecord) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(PdfServiceInterface.DESCRIPTOR);
            data.writeInt(i);
            data.writeTypedObject(formEditRecord, 0);
            if (this.remote.transact(17, data, reply, 0)) {
                reply.readException();
                return reply.createTypedArrayList(Rect.CREATOR);
            }
            throw new RemoteException("Method applyEdit is unimplemented.");
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Code 5: the seven int arguments go out in parameter order, followed by the render params,
     * and one Bitmap or null comes back. Nothing in the parcel labels the ints, so swapping any
     * two writes would silently change what the remote side receives.
     */
    @Override
    public final Bitmap getTileBitmap(int i, int i2, int i3, int i4, int i5, int i6, int i7, RenderParams renderParams)
            throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(PdfServiceInterface.DESCRIPTOR);
            data.writeInt(i);
            data.writeInt(i2);
            data.writeInt(i3);
            data.writeInt(i4);
            data.writeInt(i5);
            data.writeInt(i6);
            data.writeInt(i7);
            data.writeTypedObject(renderParams, 0);
            if (this.remote.transact(5, data, reply, 0)) {
                reply.readException();
                return reply.readTypedObject(Bitmap.CREATOR);
            }
            throw new RemoteException("Method getTileBitmap is unimplemented.");
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Code 4: writes three ints and then the render params, and returns one Bitmap or null.
     */
    @Override
    public final Bitmap getPageBitmap(int i, int i2, int i3, RenderParams renderParams) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(PdfServiceInterface.DESCRIPTOR);
            data.writeInt(i);
            data.writeInt(i2);
            data.writeInt(i3);
            data.writeTypedObject(renderParams, 0);
            if (this.remote.transact(4, data, reply, 0)) {
                reply.readException();
                return reply.readTypedObject(Bitmap.CREATOR);
            }
            throw new RemoteException("Method getPageBitmap is unimplemented.");
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Code 16: like getFormWidgetInfos, but it also sends an int array. writeIntArray encodes a
     * null array as length -1.
     */
    @Override
    public final List getFormWidgetInfosOfType(int i, int[] types) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(PdfServiceInterface.DESCRIPTOR);
            data.writeInt(i);
            data.writeIntArray(types);
            if (this.remote.transact(16, data, reply, 0)) {
                reply.readException();
                return reply.createTypedArrayList(FormWidgetInfo.CREATOR);
            }
            throw new RemoteException("Method getFormWidgetInfosOfType is unimplemented.");
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Code 6: sends the page number and reads back a list of text content items. Remote failures
     * are rethrown undeclared.
     */
    @Override
    public final List getPageText(int pageNum) {
        try {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken(PdfServiceInterface.DESCRIPTOR);
                data.writeInt(pageNum);
                if (this.remote.transact(6, data, reply, 0)) {
                    reply.readException();
                    return reply.createTypedArrayList(PdfPageTextContent.CREATOR);
                }
                throw new RemoteException("Method getPageText is unimplemented.");
            } finally {
                reply.recycle();
                data.recycle();
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Code 7: sends the page number and then the query string, and reads back a list of match
     * bounds. Unlike getPageText, it declares RemoteException.
     */
    @Override
    public final List searchPageText(int pageNumber, String query) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(PdfServiceInterface.DESCRIPTOR);
            data.writeInt(pageNumber);
            data.writeString(query);
            if (this.remote.transact(7, data, reply, 0)) {
                reply.readException();
                return reply.createTypedArrayList(PageMatchBounds.CREATOR);
            }
            throw new RemoteException("Method searchPageText is unimplemented.");
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Code 15: reads the list of FormWidgetInfo for one page and rethrows failures undeclared.
     */
    @Override
    public final List getFormWidgetInfos(int pageNumber) {
        try {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken(PdfServiceInterface.DESCRIPTOR);
                data.writeInt(pageNumber);
                if (this.remote.transact(15, data, reply, 0)) {
                    reply.readException();
                    return reply.createTypedArrayList(FormWidgetInfo.CREATOR);
                }
                throw new RemoteException("Method getFormWidgetInfos is unimplemented.");
            } finally {
                reply.recycle();
                data.recycle();
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Code 9: reads the list of link content for the page.
     */
    @Override
    public final List getPageExternalLinks(int pageNumber) {
        try {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken(PdfServiceInterface.DESCRIPTOR);
                data.writeInt(pageNumber);
                if (this.remote.transact(9, data, reply, 0)) {
                    reply.readException();
                    return reply.createTypedArrayList(PdfPageLinkContent.CREATOR);
                }
                throw new RemoteException("Method getPageExternalLinks is unimplemented.");
            } finally {
                reply.recycle();
                data.recycle();
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Code 10: reads the list of goto link content for the page.
     */
    @Override
    public final List getPageGotoLinks(int pageNumber) {
        try {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken(PdfServiceInterface.DESCRIPTOR);
                data.writeInt(pageNumber);
                if (this.remote.transact(10, data, reply, 0)) {
                    reply.readException();
                    return reply.createTypedArrayList(PdfPageGotoLinkContent.CREATOR);
                }
                throw new RemoteException("Method getPageGotoLinks is unimplemented.");
            } finally {
                reply.recycle();
                data.recycle();
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Code 11: reads the list of image content for the page.
     */
    @Override
    public final List getPageImageContent(int pageNum) {
        try {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken(PdfServiceInterface.DESCRIPTOR);
                data.writeInt(pageNum);
                if (this.remote.transact(11, data, reply, 0)) {
                    reply.readException();
                    return reply.createTypedArrayList(PdfPageImageContent.CREATOR);
                }
                throw new RemoteException("Method getPageImageContent is unimplemented.");
            } finally {
                reply.recycle();
                data.recycle();
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Code 3: reads one Dimensions object, which is null if the remote side wrote a null marker.
     */
    @Override
    public final Dimensions getPageDimensions(int pageNumber) {
        try {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken(PdfServiceInterface.DESCRIPTOR);
                data.writeInt(pageNumber);
                if (this.remote.transact(3, data, reply, 0)) {
                    reply.readException();
                    return reply.readTypedObject(Dimensions.CREATOR);
                }
                throw new RemoteException("Method getPageDimensions is unimplemented.");
            } finally {
                reply.recycle();
                data.recycle();
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Code 13: a void call that still waits for the reply, so that a remote exception is reported
     * to the caller.
     */
    @Override
    public final void releasePage(int pageNum) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(PdfServiceInterface.DESCRIPTOR);
            data.writeInt(pageNum);
            if (this.remote.transact(13, data, reply, 0)) {
                reply.readException();
            } else {
                throw new RemoteException("Method releasePage is unimplemented.");
            }
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Code 1: writes the file descriptor as a typed object and then the password string, which may
     * be null. It returns the int the remote side wrote back. The descriptor passes through
     * Binder, so the remote process receives its own duplicate handle.
     */
    @Override
    public final int openPdfDocument(ParcelFileDescriptor fd, String password) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(PdfServiceInterface.DESCRIPTOR);
            data.writeTypedObject(fd, 0);
            data.writeString(password);
            if (this.remote.transact(1, data, reply, 0)) {
                reply.readException();
                return reply.readInt();
            }
            throw new RemoteException("Method openPdfDocument is unimplemented.");
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    // Rethrows any throwable, checked or not, without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to the type parameter is erased and unchecked, so it never fails and the
        // original throwable propagates unchanged. The RuntimeException return type exists only so
        // callers can write throw sneakyThrow(...) and satisfy the compiler's flow analysis.
        throw (T) thrown;
    }
}
