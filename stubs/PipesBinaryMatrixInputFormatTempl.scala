// Stand-in for the cluster's Hadoop input format library, which can't be had. Each input file is one
// matrix of root.pipes.rows rows by root.pipes.columns columns of 4-byte floats, not split; it gives one
// record a row: key "<file name>_<row index>", value exactly that row's bytes.
package com.virkaz.star.hadoopio

import org.apache.hadoop.fs.{FileSystem, Path}
import org.apache.hadoop.io.{BytesWritable, Text}
import org.apache.hadoop.mapred._

class PipesBinaryMatrixInputFormatTempl extends FileInputFormat[Text, BytesWritable] {
  override protected def isSplitable(fs: FileSystem, file: Path): Boolean = false

  def getRecordReader(split: InputSplit, job: JobConf, reporter: Reporter): RecordReader[Text, BytesWritable] = {
    val file = split.asInstanceOf[FileSplit].getPath
    val in = file.getFileSystem(job).open(file)
    val rows = job.getInt("root.pipes.rows", 0)
    val rowBytes = 4 * job.getInt("root.pipes.columns", 0)
    new RecordReader[Text, BytesWritable] {
      var row = 0
      def createKey = new Text
      def createValue = new BytesWritable(new Array[Byte](rowBytes))
      def next(key: Text, value: BytesWritable): Boolean =
        row < rows && in.readNBytes(value.getBytes, 0, rowBytes) == rowBytes && {
          key.set(file.getName + "_" + row)
          row += 1
          true
        }
      def getPos = in.getPos
      def getProgress = row.toFloat / rows
      def close() = in.close()
    }
  }
}
