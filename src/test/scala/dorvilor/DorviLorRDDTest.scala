/*
 * Tests for DorviLorRDD. One test runs main in local mode over a temporary directory and checks
 * that each matrix row is written as its own text file under the HDFS_DIR environment variable,
 * which must be set. The others check the float-decoding and string-joining helpers directly.
 */
package dorvilor

import java.nio.{BufferOverflowException, BufferUnderflowException, ByteBuffer, ByteOrder}
import java.nio.file.{Files, Paths}
import scala.collection.JavaConverters._
import org.apache.hadoop.io.{BytesWritable, Text}
import org.junit.Assert._
import org.junit.Test

class DorviLorRDDTest {
  import DorviLorRDD._

  @Test def jobCopiesOneFileARowHoldingItsValues(): Unit = {
    val dir = Files.createTempDirectory("dorvilor")
    // Cell values are r*512+c, so every value is distinct; for example, row 1, column 0 holds
    // 512.0.
    val rows = Array.tabulate(136, 512)((r, c) => (r * 512 + c).toFloat)
    val buffer = ByteBuffer.allocate(4 * 136 * 512).order(ByteOrder.LITTLE_ENDIAN)
    rows.flatten.foreach(buffer.putFloat)
    val name = Files.write(Files.createTempFile(dir, "m", ".bin"), buffer.array).getFileName
    DorviLorRDD.main(Array("local", dir.toString))
    for (r <- rows.indices) {
      val copied = Paths.get(sys.env("HDFS_DIR"), name + "_" + r + ".root")
      assertEquals(rows(r).map(_.toString).toList, Files.readAllLines(copied).asScala.toList)
    }
  }

  @Test def computeFloatReadsLittleEndianWholeFloats(): Unit = {
    // Little-endian bytes 0,0,-128,63 form 0x3F800000, which is 1.0, and 0,0,0,64 form 2.0.
    assertArrayEquals(Array(1f, 2f), computeFloat(new BytesWritable(Array[Byte](0, 0, -128, 63, 0, 0, 0, 64))), 0f)
    // A trailing partial float throws instead of being dropped.
    assertThrows(classOf[BufferUnderflowException], () => computeFloat(new BytesWritable(Array[Byte](0, 0, -128, 63, 0))))
    // The length of 4 limits decoding to the first four bytes.
    assertArrayEquals(Array(1f), computeFloat(new BytesWritable(Array[Byte](0, 0, -128, 63, 0, 0, 0, 64), 4)), 0f)
  }

  @Test def stringifyTupleJoinsKeyAndValues(): Unit = {
    assertEquals("k:1.0:2.5", stringifyTuple(new Text("k"), Array(1f, 2.5f)))
    // With no values, only the key is returned, with no trailing colon.
    assertEquals("k", stringifyTuple(new Text("k"), Array()))
  }

  @Test def packToFloatReadsFourBigEndianBytes(): Unit = {
    assertEquals(1f, packToFloat(Stream[Byte](63, -128, 0, 0)), 0f)
    // One byte decodes as 2.0, which shows that short input is treated as if padded with trailing
    // zero bytes, while five bytes overflow.
    assertEquals(2f, packToFloat(Stream[Byte](64)), 0f)
    assertThrows(classOf[BufferOverflowException], () => packToFloat(Stream[Byte](63, -128, 0, 0, 0)))
  }
}
