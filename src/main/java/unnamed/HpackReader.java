/*
 * Decodes HPACK primitives from an HTTP/2 header stream: prefixed integers, raw or Huffman-coded
 * strings, and the dynamic table of recently inserted headers. The dynamic table array fills from
 * its end toward index 0, so the newest entry sits at nextHeaderIndex + 1 and the oldest at the
 * last slot. insertHeader evicts the oldest entries to keep dynamicTableByteCount within
 * maxDynamicTableByteCount and doubles the array when full. getHeader resolves an index against
 * the static table first, then the dynamic one, and every inserted entry is also appended to
 * headerList.
 */
package unnamed;
import okio.Buffer;
import okio.BufferedSource;

import java.io.IOException;
import java.util.ArrayList;

public final class HpackReader {
   public final ArrayList headerList = new ArrayList();
   public final BufferedSource source;
   /**
    * Byte budget for the dynamic table; an entry larger than this empties the table on insert.
    */
   public int maxDynamicTableByteCount = 4096;
   public HeaderEntry[] dynamicTable;
   /**
    * Slot the next insert will fill; it moves down by one per insert and up by the number of
    * entries evicted.
    */
   public int nextHeaderIndex;
   /**
    * Number of live dynamic entries; the next field holds the sum of their size values.
    */
   public int dynamicTableCount;
   public int dynamicTableByteCount;

   /**
    * The 8-slot table starts empty, so the first insert lands in slot 7.
    */
   public HpackReader(Http2ContinuationSource source) {
      this.source = new BufferedSource(source);
      this.dynamicTable = new HeaderEntry[8];
      this.nextHeaderIndex = 7;
   }

   /**
    * Evicts from the oldest slot toward the newest until at least bytesToRecover bytes are freed
    * or the table is empty, then slides the survivors toward the end so they stay contiguous. It
    * returns the number evicted and does nothing for 0 or less.
    */
   public final int evictEntries(int bytesToRecover) {
      int entriesToEvict = 0;
      if (bytesToRecover > 0) {
         int index = this.dynamicTable.length - 1;

         while (index >= this.nextHeaderIndex && bytesToRecover > 0) {
            HeaderEntry entry = this.dynamicTable[index];
            int entrySize = entry.size;
            bytesToRecover -= entrySize;
            this.dynamicTableByteCount -= entrySize;
            --this.dynamicTableCount;
            ++entriesToEvict;
            --index;
         }

         HeaderEntry[] table = this.dynamicTable;
         int headerIndex = this.nextHeaderIndex;
         // Example: with length 8, entries in slots 5 to 7 and one eviction, slot 7 is dropped,
         // the survivors move from 5 and 6 into 6 and 7, and nextHeaderIndex becomes 5.
         System.arraycopy(table, headerIndex + 1, table, headerIndex + 1 + entriesToEvict, this.dynamicTableCount);
         this.nextHeaderIndex += entriesToEvict;
      }

      return entriesToEvict;
   }

   /**
    * Returns only the header name. Indexes below the static table length hit the static table, and
    * higher ones count from the newest dynamic entry; with 61 static entries and nextHeaderIndex
    * 4, index 62 maps to dynamic slot 6.
    */
   public final ImmutableBytes getHeader(int headerIndex) throws IOException {
      if (headerIndex >= 0) {
         HeaderEntry[] staticTable = HpackTables.STATIC_TABLE;
         if (headerIndex <= (staticTable.length - 1)) {
            return staticTable[headerIndex].name;
         }
      }

      int index = headerIndex - HpackTables.STATIC_TABLE.length;
      int dynamicIndex = this.nextHeaderIndex + 1 + index;
      if (dynamicIndex >= 0) {
         HeaderEntry[] table = this.dynamicTable;
         if (dynamicIndex < table.length) {
            return table[dynamicIndex].name;
         }
      }

      StringBuilder message = new StringBuilder("Header index too large ");
      // The message reports the received 0-based index plus one.
      message.append(headerIndex + 1);
      throw new IOException(message.toString());
   }

   public final void insertHeader(HeaderEntry entry) {
      this.headerList.add(entry);
      int entrySize = entry.size;
      int maxSize = this.maxDynamicTableByteCount;
      // An entry bigger than the whole budget cannot fit, so the table is emptied and the entry is
      // not stored there, though it stays in headerList.
      if (entrySize > maxSize) {
         ArrayUtils.fill(this.dynamicTable, (Object)null);
         this.nextHeaderIndex = this.dynamicTable.length - 1;
         this.dynamicTableCount = 0;
         this.dynamicTableByteCount = 0;
      } else {
         // Frees just enough bytes for the new entry to fit: with 4000 bytes held, a 200-byte
         // entry and a 4096 budget, 104 bytes are evicted.
         this.evictEntries(this.dynamicTableByteCount + entrySize - maxSize);
         int newCount = this.dynamicTableCount + 1;
         HeaderEntry[] table = this.dynamicTable;
         // When every slot is used, the array doubles and the old entries move to the upper half
         // in the same order; 8 full slots become 16 with nextHeaderIndex 7.
         if (newCount > table.length) {
            HeaderEntry[] doubled = new HeaderEntry[table.length * 2];
            System.arraycopy(table, 0, doubled, table.length, table.length);
            this.nextHeaderIndex = this.dynamicTable.length - 1;
            this.dynamicTable = doubled;
         }

         int index = this.nextHeaderIndex;
         this.nextHeaderIndex = index - 1;
         this.dynamicTable[index] = entry;
         ++this.dynamicTableCount;
         this.dynamicTableByteCount += entrySize;
      }
   }

   /**
    * Reads a string literal: the first byte's high bit flags Huffman coding, and its low 7 bits
    * start the length, which counts encoded input bytes.
    */
   public final ImmutableBytes readByteString() {
      BufferedSource source = this.source;
      byte firstByte = source.readByte();
      byte[] sharedBytes = ByteArrayConstants.SHARED_BYTES;
      int accumulator = 0;
      boolean huffmanDecode;
      if ((firstByte & 128) == 128) {
         huffmanDecode = true;
      } else {
         huffmanDecode = false;
      }

      long length = (long)this.readInt(firstByte & 255, 127);
      if (!huffmanDecode) {
         return source.readByteString(length);
      } else {
         Buffer buffer = new Buffer();
         int[] codes = HuffmanTable.CODES;
         HuffmanNode root = HuffmanTable.ROOT;
         HuffmanNode node = root;
         int bitCount = 0;

         // Each input byte is shifted into the accumulator, and the tree is walked 8 bits per
         // step; a leaf consumes only its own code length, leaving the remaining bits for the next
         // symbol.
         for (long bytesRead = 0L; bytesRead < length; bytesRead += 1L) {
            byte nextByte = source.readByte();
            byte[] moreBytes = ByteArrayConstants.SHARED_BYTES;
            accumulator = accumulator << 8 | nextByte & 255;
            bitCount += 8;

            while (bitCount >= 8) {
               node = ((HuffmanNode[])node.children)[accumulator >>> bitCount - 8 & 255];
               node.getClass();
               if (((HuffmanNode[])node.children) == null) {
                  buffer.writeByte(node.symbol);
                  bitCount -= node.bitCount;
                  node = root;
               } else {
                  bitCount -= 8;
               }
            }
         }

         // Bits left after the last byte are zero-padded on the right to index the tree. Decoding
         // stops at an internal node or at a code longer than the bits left, which discards the
         // trailing padding.
         while (bitCount > 0) {
            HuffmanNode child = ((HuffmanNode[])node.children)[accumulator << 8 - bitCount & 255];
            child.getClass();
            int childBits = child.bitCount;
            if (((HuffmanNode[])child.children) != null || childBits > bitCount) {
               break;
            }

            buffer.writeByte(child.symbol);
            bitCount -= childBits;
            node = root;
         }

         return buffer.readByteString(buffer.size);
      }
   }

   /**
    * Decodes an HPACK prefixed integer: values below prefixMask fit in the prefix; otherwise 7-bit
    * groups follow, lowest first, until a byte with the high bit clear, with prefixMask reused as
    * the running sum. Example: mask 31 with prefix 31, then 0x9A and 0x0A, gives 31 + 26 + 10 *
    * 128 = 1337.
    */
   public final int readInt(int firstByte, int prefixMask) {
      int prefix = firstByte & prefixMask;
      if (prefix < prefixMask) {
         return prefix;
      } else {
         int shift = 0;

         byte nextByte;
         do {
            nextByte = this.source.readByte();
            byte[] sharedBytes = ByteArrayConstants.SHARED_BYTES;
            if ((nextByte & 128) == 0) {
               return prefixMask + ((nextByte & 255) << shift);
            }

            prefixMask += (nextByte & 127) << shift;
            shift += 7;
         } while(true);
      }
   }
}
