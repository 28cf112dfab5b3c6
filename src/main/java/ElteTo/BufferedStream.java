/*
 * Buffers bytes in both directions between a stream channel and the subclass callbacks. pushBytes
 * appends to an outbound buffer that flushWrite sends, and receive appends to an inbound buffer
 * that flushRead passes to onReadable. After the base class handles a transfer, onTransfer calls
 * flushBoth, which drains the larger buffer first. Receiving is switched off when the inbound
 * buffer grows past capacity and switched back on by flushRead once it drops below. A DnsException
 * with code 135 from send or onReadable clears the writable or readable flag instead of
 * propagating.
 */
package ElteTo;

/**
 * A generic buffered stream class, connecting a function
 * writing into the stream and a function reading from that stream.
 *
 */
abstract class BufferedStream extends StreamChannel {

   /**
    * inboundBuffer holds received data waiting for onReadable; outboundBuffer holds outgoing data
    * waiting for send.
    */
   private TextValue inboundBuffer = new TextValue();
   private TextValue outboundBuffer = new TextValue();
   /**
    * 0x1000000 is 16,777,216 bytes; this is the threshold for the onWritable flag and for pausing
    * or resuming receive.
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
      // Stored as 1 or 0; isMode reports true only for 1.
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
      synchronized (outboundBuffer) {
         outboundBuffer.appendBytes(data);
      }
   }

   private void readToBuffer(byte[] data) {
      synchronized (inboundBuffer) {
         inboundBuffer.appendBytes(data);
      }
   }

   /**
    * Returns 0 here, so after a code-135 failure in flushRead nothing is consumed unless a
    * subclass overrides this.
    */
   protected int getPendingSize() {
      return 0;
   }

   protected void flushWrite() {
      // Returns at once while a flush is under way, so a call made during send does not send the
      // same bytes again.
      if (flushing)
         return;
      if (isConnected() && writable) {
         flushing = true;
         byte[] pendingBytes = null;
         int consumeCount = -1;
         // The snapshot and its length are taken under the lock, but send runs outside it, so
         // pushBytes can keep appending meanwhile.
         synchronized (outboundBuffer) {
            pendingBytes = outboundBuffer.getBytes();
            consumeCount = pendingBytes.length;
         }
         try {
            if (pendingBytes != null && pendingBytes.length > 0)
               send(pendingBytes);
         }
         catch (DnsException e) {
            // Only code 135 is absorbed: writing stops, and only the count reported by
            // getWrittenCount is dropped from the buffer.
            if (e.getCode() != 135)
               throw e;
            writable = false;
            consumeCount = getWrittenCount();
         }
         finally {
            flushing = false;
         }
         // If bytes were appended during send, only the sent prefix is removed; e.g. 100 sent and
         // 20 appended gives length 120, and consume(100) leaves the 20.
         synchronized (outboundBuffer) {
            if (consumeCount == outboundBuffer.length())
               outboundBuffer.clear();
            else
               outboundBuffer.consume(consumeCount);
         }
         // The flag passed is true while the outbound buffer still holds less than capacity.
         onWritable(outboundBuffer.length() < capacity);
      }
   }

   protected void flushRead() {
      if (readable) {
         byte[] pendingBytes = null;
         int consumeCount = -1;
         try {
            synchronized (inboundBuffer) {
               pendingBytes = inboundBuffer.getBytes();
               consumeCount = pendingBytes.length;
            }
            // onReadable gets a snapshot; bytes that receive appends while it runs stay buffered
            // because only consumeCount is removed below.
            if (pendingBytes != null && pendingBytes.length > 0)
               onReadable(pendingBytes);
         }
         catch (DnsException e) {
            if (e.getCode() != 135)
               throw e;
            readable = false;
            consumeCount = getPendingSize();
         }
         synchronized (inboundBuffer) {
            inboundBuffer.consume(consumeCount);
         }
         // Resumes receiving once the inbound buffer is strictly below capacity, the counterpart
         // of the pause in receive.
         if (inboundBuffer.length() < capacity && isConnected() && !isReceiving()) {
            setReceiving(true);
         }
      }
   }

   public void flushBoth() {
      // The larger buffer is flushed first; on a tie the read side goes first.
      if (outboundBuffer.length() > inboundBuffer.length()) {
         flushWrite();
         flushRead();
      }
      else {
         flushRead();
         flushWrite();
      }
   }

   public void pushBytes(byte[] bytes) {
      // Bytes pushed while neither connected nor connecting are ignored.
      if (isConnected() || isConnecting()) {
         writeToBuffer(bytes);
         onWritable(outboundBuffer.length() < capacity);
      }
   }

   public boolean isWriteEmpty()
   {
      return outboundBuffer.length() == 0;
   }

   public boolean isReadEmpty()
   {
      return inboundBuffer.length() == 0;
   }

   protected abstract void onWritable(boolean flushed);

   protected abstract void onReadable(byte[] bytes);

   @Override
   public void receive(byte[] bytes, boolean ascii) {
      readToBuffer(bytes);
      // Pauses receiving only when the inbound buffer strictly exceeds capacity; flushRead resumes
      // it.
      if (inboundBuffer.length() > capacity && isConnected() && isReceiving())
         setReceiving(false);
      super.receive(bytes, ascii);
   }

   @Override
   void onTransfer(int size) throws DnsException {
      super.onTransfer(size);
      // Runs after the base class has handled the transfer, so both buffers are drained on each
      // transfer.
      flushBoth();
   }

   @Override
   public void reset() {
      // Writing is enabled again after a code-135 stop before the base reset runs; the readable
      // flag is left as it is.
      setWritable(true);
      super.reset();
   }
}
