/*
 * Path, file, encoding and external-process helpers, all stateless. toPath builds slash-wrapped
 * paths that createFileDirs, toUrl and the directory helpers reuse. Reading either fixes the
 * charset by probing encodings in turn or uses the platform default and wraps failures. rmFiles
 * and runCMDInScript run shell commands whose form depends on the WINDOWS_MODE environment
 * variable; a non-zero exit becomes an exception.
 */
package fr.belrabex.utils

import java.io._

import fr.belrabex.rabbitmq.util.LogUtil
import org.apache.commons.codec.binary.Base64

import scala.annotation.tailrec

object FileUtil {
  /**
   * Wraps in slashes and then collapses runs: "a/b" gives "/a/b/", "/a/" gives "//a//" and then
   * "/a/".
   */
  def toPath(path: String) ={
    ("/" + path + "/").replace("///", "/").replace("//", "/")
  }

  def toUrl(url: String) = {
    toPath(url).drop(1).dropRight( 1).replace("https:/", "https://").replace("http:/", "http://")
  }

  // The last element of filePath is the file name, so no directory is created for it
  def createFileDirs(path: String, filePath: String): Unit ={
    // For base "base" and "a/b/f.txt" this creates "/base/a", then recurses to create "/base/a/b",
    // and stops at the lone "f.txt".
    filePath.split("/", 100).toList match {
      case Nil => ()
      case _ :: Nil => ()
      case head :: tail =>
        createDir(toPath(path) + head)
        createFileDirs(toPath(toPath(path) +  head),tail.mkString("/"))
    }
  }

  /**
   * An existing path is left alone; only a failed mkdir throws, and parents must already exist.
   */
  def createDir(dirPathWithName: String): Unit = {
    val file = new File(dirPathWithName)
    if(!file.exists()){
      if(!file.mkdir()) throw new Exception("Unable to create directory : " + dirPathWithName)
      file.setReadable(true)
      file.setWritable(true)
      file.setExecutable(true)
    }
  }

  def readFileSource(filePathWithName: String) = {
    val encodings = List("UTF-8", "Cp1252", "ISO-8859-1", "ISO-8859-15")
    readFileSourceRec(filePathWithName , encodings)
  }

  // Tries each encoding in turn until the file can be read without a malformed input error
  @tailrec
  def readFileSourceRec(filePathWithName: String, encodings : List[String]): scala.io.BufferedSource = {
    // The whole file is decoded with each charset, so one bad byte anywhere moves on to the next
    // encoding.
    encodings match {
      case Nil => throw new Exception("File encoding not supported")
      case head :: tail =>
        scala.util.Try {
          val source = scala.io.Source.fromFile(filePathWithName, head)
          try source.getLines.toList.headOption finally source.close()
        } match {
          case scala.util.Failure(_: java.nio.charset.MalformedInputException) => readFileSourceRec(filePathWithName, tail)
          case scala.util.Failure(th) => throw th
          // The probe source is already closed, so a fresh source is returned, and the caller must
          // close it.
          case scala.util.Success(_) => scala.io.Source.fromFile(filePathWithName, head)
        }
    }
  }

  def readBase64(base64Str: String): String ={
    // Decodes with the default codec and rejoins lines with "\n", so any trailing newline is
    // dropped.
    scala.io.Source.fromBytes(Base64.decodeBase64(base64Str)).getLines().toSeq.mkString("\n")
  }

  def writeFile(filePathWithName: String, s: String): Unit ={
    val file = new File(filePathWithName)
    // FileWriter truncates an existing file and uses the platform default charset.
    val bw = new BufferedWriter(new FileWriter(file))
    bw.write(s)
    bw.close()
  }

  def readFile(filePathWithName: String): String = {
    scala.util.Try {
      val source = scala.io.Source.fromFile(filePathWithName)
      // Line endings become "\n" and the final newline is lost.
      try source.getLines().toSeq.mkString("\n") finally source.close()
    } match {
      case scala.util.Failure(e) if e.isInstanceOf[java.nio.charset.MalformedInputException] => throw new Exception("Problème d'encodage pendant la lecture du fichier " + filePathWithName)
      case scala.util.Failure(e) => throw new Exception("Erreur pendant la lecture du fichier " + filePathWithName, e)
      case scala.util.Success(result) => result
    }

  }
  def readFileLines(filePathWithName: String): Seq[String] =
    scala.util.Try {
      val source = scala.io.Source.fromFile(filePathWithName)
      try source.getLines().toList finally source.close()
    } match {
      case scala.util.Failure(e) if e.isInstanceOf[java.nio.charset.MalformedInputException] => throw new Exception("Problème d'encodage pendant la lecture du fichier " + filePathWithName)
      case scala.util.Failure(e) => throw new Exception("Erreur pendant la lecture du fichier " + filePathWithName, e)
      case scala.util.Success(result) => result
    }

  /**
   * A missing path does nothing; otherwise deletion goes through an external recursive remove.
   */
  def rmFiles(path: String): Unit ={

    val rmCmd = if(isWindowsMode()) Seq("cmd", "/c", "rd", "/s", "/q") else Seq("rm", "-rf", "--")
    if(new File(path).exists()){
      val processResult = scala.sys.process.Process(rmCmd :+ path).!
      if(processResult != 0) throw new Exception("Unable to delete files : " + path)
    }
  }

  def copyFile(srcPathWithName:String, destPathWithName: String): Unit ={
    var src = new File(srcPathWithName)
    var dest = new File(destPathWithName)
    val in = new FileInputStream(src)
    try {
      val out = new FileOutputStream(dest)
      try {
        // Copies from position 0 with no length cap, so the whole source is transferred into the
        // truncated destination.
        out.getChannel.transferFrom(
          in.getChannel, 0, Long.MaxValue )
      } finally {
        out.close()
      }
    } finally {
      in.close()
    }
  }

  /**
   * Only the exact value "true" switches the mode; any other value or no variable means false.
   */
  def isWindowsMode(): Boolean = sys.env.get("WINDOWS_MODE") match {
    case Some(str) if str =="true" => true
    case _ => false
  }

  def runCMD(cmd: String)(implicit logUtil: LogUtil): Unit ={
    val outputBuffer = new StringBuilder
    // The command string is split on whitespace, with no shell. Each output line is echoed and
    // also buffered for the error log.
    val processResult = scala.sys.process.Process(cmd ).!(scala.sys.process.ProcessLogger(
      line => { System.out.println(line); outputBuffer.append(line).append("\n") },
      line => { System.err.println(line); outputBuffer.append(line).append("\n") }))

    if(processResult != 0) {
      logUtil.error("Process finished with error exit code : " + cmd )
      // The output captured during the single run is logged here.
      val output = outputBuffer.toString
      logUtil.error("Error : " + output)
      throw new Exception("Process finished with error exit code : " + cmd )
    }
  }

  /**
   * dirPath needs a trailing separator because "script.sh" is appended directly.
   */
  def runCMDInScript(dirPath: String, cmd: Seq[String])(implicit logUtil: LogUtil): String = {

    if(new File(dirPath).exists()){
      new File(dirPath + "script.sh").createNewFile()
      new File(dirPath + "script.sh").setExecutable(true)
      new File(dirPath + "script.sh").setWritable(true)

      // The script first changes into the quoted directory, then runs each command on its own
      // line.
      val lines = "#!/bin/bash\n\ncd " + shellQuote(dirPath) + "\n" + cmd.mkString(("\n"))
      writeFile(dirPath + "script.sh", lines)

      // A non-zero exit makes !! throw. The script is deleted only on success, and stdout is
      // returned.
      scala.util.Try{scala.sys.process.Process(Seq(dirPath + "script.sh")).!!} match {
        case scala.util.Failure(e) =>
          logUtil.printError(e)
          throw new Exception("Error while executing command : " + cmd.head)
        case scala.util.Success(result) =>
          rmFiles(dirPath + "script.sh")
          result
      }
    } else {
      throw new Exception(dirPath + " does not exists")
    }
  }

  /**
   * Single-quotes for bash: it's becomes 'it'\''s'.
   */
  private def shellQuote(value: String): String =
    "'" + value.replace("'", "'\\''") + "'"
}
