/*
 * Defines a Binder callback interface with two one-way calls, one delivering photo data and one a
 * photo status. Stub is the receiving side: it unpacks incoming transactions and calls the
 * matching abstract method. Proxy is the sending side: it packs an argument into a Parcel and
 * sends it to a remote binder. Both sides must agree on the descriptor string and on codes 2 for
 * status and 3 for data.
 */
package unnamed;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface PhotosCallbacks extends IInterface {
    public void onPhotoData(PhotoData result) throws RemoteException;

    public void onPhotoStatus(PhotoStatus result) throws RemoteException;

    public abstract static class Stub extends Binder implements PhotosCallbacks {
        public Stub() {
            // Registering the descriptor lets queryLocalInterface return this object to callers in
            // the same process.
            attachInterface(this, "com.google.android.gms.location.places.internal.IPhotosCallbacks");
        }

        /**
         * Returns null for a null binder, the local object if the binder holds a PhotosCallbacks
         * under the descriptor, and otherwise a Proxy that sends calls over the binder.
         */
        public static PhotosCallbacks asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface iInterface = binder.queryLocalInterface("com.google.android.gms.location.places.internal.IPhotosCallbacks");
            if (iInterface != null && iInterface instanceof PhotosCallbacks) {
                return (PhotosCallbacks) iInterface;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(final int code, final Parcel data, final Parcel reply, final int flags) throws RemoteException {
            // Codes must match the Proxy methods: 2 carries a PhotoStatus and 3 a PhotoData, while
            // any other code falls through to Binder's own handling.
            switch (code) {
                default: {
                    return super.onTransact(code, data, reply, flags);
                }
                // IBinder.INTERFACE_TRANSACTION: answers with the descriptor string.
                case 1598968902: {
                    reply.writeString("com.google.android.gms.location.places.internal.IPhotosCallbacks");
                    return true;
                }
                case 2: {
                    // enforceInterface checks the descriptor token that the Proxy writes first,
                    // before the argument is read.
                    data.enforceInterface("com.google.android.gms.location.places.internal.IPhotosCallbacks");
                    PhotoStatus photoStatus;
                    // A leading 0 int marks a null argument, so the callback receives null instead
                    // of a parsed object.
                    if (data.readInt() != 0) {
                        photoStatus = PhotoStatus.CREATOR.createFromParcel(data);
                    } else {
                        photoStatus = null;
                    }
                    this.onPhotoStatus(photoStatus);
                    return true;
                }
                case 3: {
                    data.enforceInterface("com.google.android.gms.location.places.internal.IPhotosCallbacks");
                    PhotoData photoData;
                    if (data.readInt() != 0) {
                        photoData = PhotoData.CREATOR.createFromParcel(data);
                    } else {
                        photoData = null;
                    }
                    this.onPhotoData(photoData);
                    return true;
                }
            }
        }

        static class Proxy implements PhotosCallbacks {
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            @Override
            public void onPhotoData(final PhotoData result) throws RemoteException {
                // Parcels come from Android's pool, so each one is recycled in finally even when
                // transact throws.
                final Parcel obtain = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken("com.google.android.gms.location.places.internal.IPhotosCallbacks");
                    if (result != null) {
                        obtain.writeInt(1);
                        result.writeToParcel(obtain, 0);
                    } else {
                        obtain.writeInt(0);
                    }
                    // Flag 1 is FLAG_ONEWAY: the call does not wait for the receiver, so no reply
                    // parcel is passed.
                    this.remote.transact(3, obtain, (Parcel) null, 1);
                } finally {
                    obtain.recycle();
                }
            }

            @Override
            public void onPhotoStatus(final PhotoStatus result) throws RemoteException {
                final Parcel obtain = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken("com.google.android.gms.location.places.internal.IPhotosCallbacks");
                    if (result != null) {
                        obtain.writeInt(1);
                        result.writeToParcel(obtain, 0);
                    } else {
                        obtain.writeInt(0);
                    }
                    this.remote.transact(2, obtain, (Parcel) null, 1);
                } finally {
                    obtain.recycle();
                }
            }
        }
    }
}
