package ElteTo;

/**
 * A generic buffered stream class, connecting a function
 * writing into the stream and a function reading from that stream.
 *
 */
abstract class BufferedStream extends StreamChannel {

   /**
    * Despite its name, writeBuffer holds received data waiting for onReadable, while readBuffer
    * holds outgoing data waiting for send.
    */
   private TextValue writeBuffer = new TextValue();
   private TextValue readBuffer = new TextValue();
   /**
    * The limit on each buffer before back-pressure applies, set to 0x1000000, which is 16 MiB.
    */
   private int capacity = 0x1000000;
   private int timeout = 60;
   private boolean flushing = false;
   private boolean writable = true;
   private boolean readable = true;
   private int mode = 0;

   public BufferedStream(Object owner, Object lock) {
      super(owner, lock);
   }

   public void setMode(boolean aMode) {
      mode = (aMode) ? 1 : 0;
   }

   public boolean isMode() {
      return mode==1;
   }
   public void setCapacity(int capacity) {
      this.capacity = capacity;
   }

   @Override
   public int getTimeout() {
      return timeout;
   }
   @Override
   public void setTimeout(int aTimeout) {
      timeout = aTimeout;
   }

   public void setReadable(boolean value) {
      synchronized (lock) {
         readable = value;
      }
   }
   public void setWritable(boolean value) {
      writable = value;
   }

   private void writeToBuffer(byte[] data) {
      synchronized (readBuffer) {
         readBuffer.appendBytes(data);
      }
   }

   private void readToBuffer(byte[] data) {
      synchronized (writeBuffer) {
         writeBuffer.appendBytes(data);
      }
   }

   protected int getPendingSize() {
      return 0;
   }

   protected void flushWrite() {
      // The flag stops a reentrant flush while send is in progress.
      if (flushing)
         return;
      if (isConnected() && writable) {
         flushing = true;
         byte[] dnsData = null;
         int dnsOffset = -1;
         synchronized (readBuffer) {
            dnsData = readBuffer.getBytes();
            // Records how much was taken as a snapshot, so bytes appended during send are kept.
            dnsOffset = dnsData.length;
         }
         try {
            if (dnsData != null && dnsData.length > 0)
               send(dnsData);
         }
         catch (DnsException e) {
            // Code 135 is absorbed, which stops writing and keeps only what was reported as
            // written; any other code is rethrown.
            if (e.getCode() != 135)
               throw e;
            writable = false;
            dnsOffset = getWrittenCount();
         }
         finally {
            flushing = false;
         }
         synchronized (readBuffer) {
            // Removes just the bytes that were sent, so data appended concurrently survives.
            if (dnsOffset == readBuffer.length())
               readBuffer.clear();
            else
               readBuffer.consume(dnsOffset);
         }
         // Reports whether the outgoing buffer is back under capacity, which lets producers
         // resume.
         onWritable(readBuffer.length() < capacity);
      }
   }

   protected void flushRead() {
      if (readable) {
         byte[] dnsData = null;
         int dnsOffset = -1;
         try {
            synchronized (writeBuffer) {
               dnsData = writeBuffer.getBytes();
               dnsOffset = dnsData.length;
            }
            if (dnsData != null && dnsData.length > 0)
               onReadable(dnsData);
         }
         catch (DnsException e) {
            if (e.getCode() != 135)
               throw e;
            readable = false;
            dnsOffset = getPendingSize();
         }
         synchronized (writeBuffer) {
            writeBuffer.consume(dnsOffset);
         }
         // Resumes receiving once the inbound buffer drops below capacity; receive pauses it above
         // capacity.
         if (writeBuffer.length() < capacity && isConnected() && !isReceiving()) {
            setReceiving(true);
         }
      }
   }

   public void flushBoth() {
      // Drains the larger buffer first.
      if (readBuffer.length() > writeBuffer.length()) {
         flushWrite();
         flushRead();
      }
      else {
         flushRead();
         flushWrite();
      }
   }

   public void pushBytes(byte[] bytes) {
      // Data pushed while neither connected nor connecting is dropped.
      if (isConnected() || isConnecting()) {
         writeToBuffer(bytes);
         onWritable(readBuffer.length() < capacity);
      }
   }

   public boolean isWriteEmpty()
   {
      return readBuffer.length() == 0;
   }

   public boolean isReadEmpty()
   {
      return writeBuffer.length() == 0;
   }

   protected abstract void onWritable(boolean flushed);

   protected abstract void onReadable(byte[] bytes);

   @Override
   public void receive(byte[] bytes, boolean ascii) {
      readToBuffer(bytes);
      // Pauses incoming data when the buffer exceeds capacity, which gives back-pressure to the
      // peer.
      if (writeBuffer.length() > capacity && isConnected() && isReceiving())
         setReceiving(false);
      super.receive(bytes, ascii);
   }

   @Override
   void onTransfer(int size) throws DnsException {
      super.onTransfer(size);
      flushBoth();
   }

   @Override
   public void reset() {
      setWritable(true);
      super.reset();
   }
}
