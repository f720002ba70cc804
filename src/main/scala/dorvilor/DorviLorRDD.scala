package dorvilor

//Core Spark and Hadoop imports
import org.apache.spark.SparkContext
import org.apache.spark.rdd.HadoopRDD
import SparkContext._
import org.apache.hadoop.io.{BytesWritable, Text}

import org.apache.hadoop.mapred.JobConf
import org.apache.hadoop.fs.Path

//Specific classes
import scala.collection.mutable.ListBuffer

//Import the Input specific
import com.virkaz.star.hadoopio.PipesBinaryMatrixInputFormatTempl
import org.apache.hadoop.mapred.FileInputFormat
import java.nio.{ByteBuffer,ByteOrder}



object DorviLorRDD {


  //MAIN CLASS
  def main(args: Array[String]) {
    //Should probably check this
    val startTime = System.currentTimeMillis
    
    val master = args(0)
    val inputDir = args(1)
    //create the SparkContext object
    var sc = new SparkContext( master, "DorviLorRDD" )
    
    //I hate this line |||
    //                 v v v v v v v v v v v v
    val jarArray: List[String] = List[String]("/hadoop-distro/hadoop_spark.jar")
    // A master without "local" gets a context that ships the jar to the workers.
    if (!master.contains("local")) {
      sc.stop()
      sc = new SparkContext(master,"DorviLorRDD","/spark-distro", jarArray)
    }
    
    
    //I guess I still need a job configuration so that's fine
    var conf = new JobConf()
    //Ok - I guess if I'm doing regular MatrixInputFormat stuff - these
    //have to be constants. But does this mean they have to be constant for 
    // the universe? Or just my Spark jobs? As this is a static structure 
    // due to the way they've written the library (though it'd be nice to have 
    //something more general).
    conf.setInt("root.pipes.columns",512)
    conf.setInt("root.pipes.rows",136)
    

    FileInputFormat.addInputPath(conf,new Path(inputDir))
    
    var rootInputFormat = classOf[PipesBinaryMatrixInputFormatTempl]
    
    val minSplits = 1
    
    //ok the plan here is to start by getting the byte array so scala doesn't
    //have to interpret as strings.
    val hadoopRDD = new HadoopRDD(sc, conf, rootInputFormat, classOf[Text], classOf[BytesWritable], minSplits)
      
    //Need to take the BytesWritable value and get the float array out
    //NOTE - THE TUPLE IS OF TYPE<TEXT,BYTESWRITABLE>
    //There should be some way of overcoming this.
    val mappedFloats = hadoopRDD.map(br => (br._1, computeFloat(br._2) ))
    
    println(" There were " + mappedFloats.count + " floats read.")
    
    //Let's just assume that this is working and go with it. The assumption
    //that this is a Tuple means that I don't have the privilege of using
    //.values. I'm not sure I understand enough about Spark to optimize 
    //this for large values. (NEED TO UPDATE FOR BIGDATA)
        
    val firstVal = mappedFloats.first._2
        
    println(" The first value is " + firstVal(0))
    
    //At this point our classes are correctly developed and we're not
    //completely crazy. 
    
    //this is f'ing terrible
    
    val cppResult = mappedFloats.map(tp => stringifyTuple(tp._1,tp._2))
    .pipe("/hadoop-distro/StdInReaderForArray")
    
    println(" The first value is " + cppResult.first)
    println(" There were " + cppResult.count)
    //need to use copyMerge here. 
    cppResult.pipe("/hadoop-distro/copyRootToHDFS.sh").foreach(s => println(s))
    println("Copy finished")
    // Elapsed milliseconds as seconds, e.g. 2500 gives 2.5.
    val elapsedSeconds = (System.currentTimeMillis - startTime)/1000.0
    println("Job took " + elapsedSeconds )
    sc.stop()
  }
  
  //Quick function to pack into a byte buffer and then output the floats
  //this one works
  def computeFloat(bw: BytesWritable) : Array[Float] = {
    
    val br = bw.copyBytes()
    val b: ByteBuffer = ByteBuffer.allocate(br.length)
    b.put(br)
    // The byte order must be set before any getFloat.
    b.order(ByteOrder.LITTLE_ENDIAN)
    //Java friendly - convert to a scala friendly ListBuffer
    val floatListBuffer: ListBuffer[Float] = ListBuffer[Float]() 
    
    //iterate over the buffer and put onto the List
    b.rewind()
    //This worked.
    while ( b.hasRemaining() ) {
      // Each getFloat takes 4 little-endian bytes, so 8 bytes give 2 floats; a length that is not
      // a multiple of 4 throws BufferUnderflowException on the leftover bytes.
      floatListBuffer += b.getFloat()
    }  
    return floatListBuffer.toArray       
  }
  
  //Quick function to deal with Spark making everything Tuple2
  //Probably a slightly more elegant way to just stringify arrayValues
  def stringifyTuple(key:Text, arrayValues: Array[Float]) : String = {
    
    // Builds the key followed by ':'-separated values, e.g. key "k" with [1.0, 2.5] gives
    // "k:1.0:2.5". An empty array gives just the key.
    var thePipeString: String = key.toString
    
    for (i <- 0 until arrayValues.length) {      
      thePipeString += ":" + arrayValues(i).toString
    }
    return thePipeString
  }
  
  //Pack the bytes into a buffer and read them back as a float
  def packToFloat(aByte: Stream[Byte]) : Float = {
    var b: ByteBuffer = ByteBuffer.allocate(4)
    aByte.foreach(b.put(_))
    b.rewind()
    // No order is set here, so this reads big-endian. Fewer than 4 bytes leave zeros in the rest,
    // and more than 4 throw BufferOverflowException.
    return b.getFloat
  }
  
  
}
