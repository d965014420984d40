package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Канал к серверу для работы с помощью аддаптеров.
 */
public final class ProtocolChannel implements Resettable {
  /**
   * Values 1 and 2 advance only as bytes arrive, so the handshake can span several calls.
   */
  private byte state = 0; // 0 - рукопожатие не начато; 1, 2 - ждём байты версий; 3 - протокол работает.
  private long bytesSent = 0;
  private long bytesReceived = 0;

  private byte localVersion = 0;// Используемая версия протокола.
  private byte remoteVersion = 0;

  /**
   * The index of each adapter is its message type byte, so any reordering changes the wire
   * protocol.
   */
  private ProtocolAdapter[] adapters = null; // Адаптеры; номер в массиве - тип сообщения.
  private ServerConnection io;
  private final FrameTimer timer = new FrameTimer();
  /**
   * After this many milliseconds with nothing sent, flush() writes a single -1 byte.
   */
  private int idleLimit = 20000; // Сколько мс можно молчать, прежде чем послать байт простоя.

  private int pendingType = -1;
  private final boolean compressEnabled;
  private byte currentType = -1;

  @Override
  public final String toString() {return "CLASS{9}";}

  /** Поддерживается ли версия удалённой стороны (не выше 22). */
  public final boolean isRemoteVersionSupported() {
    return remoteVersion<=22;
  }

  public final void addBytesSent(long xdBytes) {
    bytesSent+=xdBytes;
  }
  public final void addBytesReceived(long xdBytes) {
    bytesReceived+=xdBytes;
  }

  /**
   * Outgoing messages are encoded with at most version 22, whatever the peer announced.
   */
  public final byte getLocalVersion() {
    // Ограничиваем версию исходящих сообщений до текущей (22)
    return localVersion<=22?localVersion:22;
  }

  private boolean isConnected() {
    return !(io==null || !io.isConnected());
  }

  private final Object writeLock = new Object(); // Синхронизация записи в pendingWriter.
  private ByteArrayOutputStream pendingBuffer = null; // Накопленные, но ещё не отправленные блоки.
  private OutputWriter pendingWriter = null;

  public ProtocolChannel(final ServerConnection xcInOut,final ProtocolAdapter[] xcAdapters, final boolean xcCompress) {
    if (xcInOut==null) {
        throw new IllegalArgumentException("xcInOut==null");
      }
    if (xcAdapters==null) {
        throw new IllegalArgumentException("xcAdapters==null");
      }
    io=xcInOut;
    adapters = xcAdapters;
    for (int i = 0; i < adapters.length; i++) {
      if (adapters[i] == null) {
        throw new IllegalArgumentException("cAdapters[" + i + "]=null");
      }
      // Each adapter is told its own type number, which send() writes back through getId().
      adapters[i].init(this, (byte) i);
    }

    // Always false, so the compressed branch in send() never runs.
    this.compressEnabled = false;

  }

  private void resetAfterError() {
    try{
      currentType = -1;
      state = 0; // Переходим к handshake-у.
      timer.mark();
      if (io != null) io.close();
    }catch(Exception e ){e.printStackTrace();}
  }

  public final void reset() {
    this.currentType = -1;
    this.state = 0;
    this.timer.mark();
  }

  public final boolean isHandshakeDone() {
    return (state == 3);
  }

  /** Неблокирующее рукопожатие: посылаем {22, 15}, затем читаем два байта версий.
   * @return true, когда рукопожатие завершено.
   */
  private synchronized boolean handshake() throws IOException {
    if (this.state >= 3) {
      return true;
    }
    if (this.state == 0) {
      // A new connection: the adapters start afresh, so no message cut off on the old one goes on.
      for (int i = 0; i < adapters.length; i++) {
        adapters[i].init(this, (byte) i);
      }
      this.io.writer.write(
          new byte[] {22,0x0F} );
      this.io.writer.flush();
      this.state++;// = 1
    }  
    if (this.state == 1 && this.io.reader.available() > 0) {
      this.localVersion = this.io.reader.readByte();
      this.state++; // = 2
    }
    if (this.state == 2 && this.io.reader.available() > 0) {
      this.remoteVersion = this.io.reader.readByte();
      this.state++; // = 3
    }
    if (this.state != 3) {
      return false;
    }
    return true;
  }

  /** Ставит сообщение в очередь на отправку; сама отправка происходит в flush(boolean).
   * @param adapter Адаптер, номер которого пишется в заголовок блока.
   * @param xcMsg Сообщение.
   * @param flush Не учитывается.
   * @param useCompression Не учитывается.
   */
  public final void send(final ProtocolAdapter adapter,final Action xcMsg,
    final boolean flush, boolean useCompression) 
      throws IOException {
   // Sending before the handshake has finished fails immediately.
   if (this.state != 3) {
    throw new NullPointerException("Protocol=??????");
   }
   ByteArrayOutputStream xPayloadStream=null;
   try {
     xPayloadStream = new ByteArrayOutputStream();
     final OutputWriter xPayloadWriter = new OutputWriter(xPayloadStream, getLocalVersion());
     xcMsg.writeFields(xPayloadWriter);
     final byte[] data = xPayloadWriter.toByteArray();
     byte[] payload = xPayloadStream.toByteArray();

     // Блок всегда готовится к сжатию и только ставится в очередь, без немедленной отправки.
     final boolean compress = true;
     final boolean flushNow = false;
     if (this.pendingBuffer == null) {
       this.pendingBuffer = new ByteArrayOutputStream();
       synchronized (writeLock) {
         pendingWriter = new OutputWriter(pendingBuffer,getLocalVersion());
       }
     }
     try {
       final int LIMIT = 70;
       // data holds only the font and background tables (null before 17), payload the fields.
       final int size = payload.length + (data != null ? data.length : 0);
       if (this.compressEnabled && compress && getLocalVersion() >= 17 && size > LIMIT) {
         byte[] buf;
         if (data == null) {
           buf = payload;
         } else {
           buf = new byte[size];
           System.arraycopy(data, 0, buf, 0, data.length);
           System.arraycopy(payload, 0, buf, data.length, payload.length);
         }
         byte[] compressedBlob = Compressor.compress(buf, 3);
         // Compression is kept only when it saves more than 10 bytes. For example, 100 bytes
         // compressed to 85 are sent compressed, but compressed to 95 they are not.
         if (compressedBlob.length + 10 < buf.length) {
           // compressed.
           synchronized (writeLock) {
             this.pendingWriter.writeByte(adapter.getId());
             pendingWriter.writeCount(compressedBlob.length + 1); // 1-байт на флаг.
             this.pendingWriter.writeBoolean(true); // Флаг тут.
             this.pendingWriter.writeRawBytes(compressedBlob);
           }
         } else {
           // uncompressed.
           synchronized (writeLock) {
             this.pendingWriter.writeByte(adapter.getId());
             pendingWriter.writeCount(buf.length + 1); // 1-байт на флаг.
             this.pendingWriter.writeBoolean(false); // Флаг тут.
             this.pendingWriter.writeRawBytes(buf);
           }
         }
       } else if (getLocalVersion() < 17) {
         synchronized (writeLock) {
           this.pendingWriter.writeByte(adapter.getId());
           pendingWriter.writeCount(size);
           this.pendingWriter.writeRawBytes(payload);
         }
       } else {
         // From version 17 the length includes one extra byte for the compression flag.
         synchronized (writeLock) {
           this.pendingWriter.writeByte(adapter.getId());
           this.pendingWriter.writeCount(size + 1);
           this.pendingWriter.writeBoolean(false); // Флаг тут.
           if (data != null) {
             this.pendingWriter.writeRawBytes(data);
           }
           this.pendingWriter.writeRawBytes(payload);
         }
       }
       // flushNow is false, so blocks always wait for flush().
       if (flushNow && this.isConnected() && handshake()) {
         synchronized (writeLock) {
           if (this.pendingWriter != null) {
             if (this.pendingBuffer.size() > 0) {
               this.bytesSent += this.pendingBuffer.size();
               this.io.writer.write(this.pendingBuffer.toByteArray());
               pendingBuffer.reset();
               this.io.writer.flush();
             }
           }
         }
       }
     } catch (IOException e) {
       synchronized (writeLock) {
         // Dropping the buffer also discards any blocks queued earlier and not yet sent.
         this.pendingBuffer.reset();
       }
       resetAfterError(); // Передаем по цепочке ошибку дальше.
       throw e;
     }
   }finally{
     if(xPayloadStream!=null){try{xPayloadStream.close();}catch(IOException e){e.printStackTrace();}}
   }
  }

  /** Отправляет накопленные блоки и данные адаптеров. Если долго нечего слать, посылает байт -1.
   * @param flush Не учитывается.
   */
  public final synchronized void flush(boolean flush) throws IOException{
    try {
      if (!isConnected()) {
        return;
      }
      if (!handshake()) {
        return;
      }
      boolean sent = false;
      try {
        synchronized (this.writeLock) {
          if (this.pendingWriter != null) {
            if (this.pendingBuffer.size() > 0) {
              this.bytesSent += this.pendingBuffer.size();
              this.io.writer.write(this.pendingBuffer.toByteArray());
              pendingBuffer.reset();
              sent = true;
            }
          }
        }
        for (int k = 0; k < adapters.length; k++) {
          // Each adapter is drained until send returns false.
          while (adapters[k].send(this.io.writer)) {
            sent = true;
          }
        }
      } catch (RuntimeException e) {
        e.printStackTrace();
      }
      if (sent) {
        this.io.writer.flush();
        timer.mark();
        return;
      }
      // Only when nothing was sent. The mark is refreshed both by sends and by received data.
      if (timer.getTimeSinceMark() > this.idleLimit) {
        this.io.writer.writeByte((byte) -1);
        this.io.writer.flush();
        timer.mark();
      }
    } catch (IOException e) {
      resetAfterError(); // Передаем по цепочке ошибку дальше.
      throw e;
    }

  }

  /** Читает пришедшие данные и раздаёт их адаптерам по типу сообщения.
   * @throws IOException при испорченном потоке или неверном заголовке.
   */
  public final synchronized void receive() throws IOException{
    if (this.adapters==null){
        return;  
    }  
    try {
      if (!isConnected()) {
        return;
      }
      if (!handshake()) {
        return;
      }
      while (io.reader.available() > 0) {
        // A negative currentType means a new message header byte is expected next.
        if ((this.currentType < 0)) {
          this.currentType = this.io.reader.readByte();
          this.bytesReceived++;
          // A type of -1 is the idle byte. It is accepted and dispatched to no adapter.
          if (this.currentType < -1) {
            throw new ProtocolException("Invalid message header. Type=" + currentType);
          }
          if (this.currentType >= this.adapters.length) {
            throw new ProtocolException("Invalid message header. Type=" + currentType);
          }
        }
        if (this.currentType >= 0) {
          // An adapter returns true while its message is still incomplete, so the type is kept
          // across calls until the message ends.
          if (!adapters[this.currentType].receive(this.io.reader)) {
            this.currentType = -1;
          }
        }
        timer.mark();
      }
    } catch (IOException e) {
      resetAfterError(); // Передаем по цепочке ошибку дальше.
      throw e;
    }
  } // receive()

}
