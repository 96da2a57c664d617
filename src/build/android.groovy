// Build glue that Gradle's Android plugin would otherwise provide, run by gmavenplus before compile:
// unpacks the AAR dependencies, makes R and the resource apk with Debian's aapt, writes
// Robolectric's test_config.properties, relocates the kotlin-android-extensions compiler plugin,
// and puts each AAR's classes.jar on the compile and test classpaths.
import org.apache.maven.artifact.handler.DefaultArtifactHandler
import java.util.zip.ZipFile

def target = new File(project.build.directory)
def aarRoot = new File(target, 'aar')
aarRoot.deleteDir()
def resDirs = []
def packages = []
def jarHandler = new DefaultArtifactHandler('jar')
jarHandler.addedToClasspath = true
jarHandler.language = 'java'

project.artifacts.findAll { it.type == 'aar' }.each { a ->
    def dir = new File(aarRoot, "${a.groupId}.${a.artifactId}")
    new ZipFile(a.file).withCloseable { zip ->
        zip.entries().each { e ->
            def out = new File(dir, e.name)
            if (e.directory) { out.mkdirs(); return }
            out.parentFile.mkdirs()
            out.withOutputStream { it << zip.getInputStream(e) }
        }
    }
    def classes = new File(dir, 'classes.jar')
    if (!classes.exists()) {
        def empty = new java.util.jar.JarOutputStream(new FileOutputStream(classes))
        empty.close()
    }
    a.file = classes
    a.artifactHandler = jarHandler
    if (a.scope in ['compile', 'runtime']) {
        def res = new File(dir, 'res')
        if (res.directory && res.listFiles()) {
            // aapt v1 reads these forms of aapt2's resource syntax only when rewritten
            res.eachFileRecurse { f ->
                if (!f.name.endsWith('.xml')) return
                def text = f.text
                def fixed = text.replaceAll(/<id name="([^"]+)"\s*\/>/, '<item type="id" name="$1"/>')
                        .replaceAll(/<attr format="[^"]*" name="(android:[^"]+)"/, '<attr name="$1"')
                if (f.parentFile.name.startsWith('layout')) fixed = fixed.replace('"@id/', '"@+id/')
                if (fixed != text) f.text = fixed
            }
            resDirs << res
        }
        packages << (new File(dir, 'AndroidManifest.xml').text =~ /package="([^"]+)"/)[0][1]
    }
}

def gen = new File(project.properties['gen.dir'])
gen.mkdirs()
def cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay',
           '-M', new File(project.basedir, 'src/main/AndroidManifest.xml').path,
           '-I', project.properties['framework.res'], '-J', gen.path,
           '-F', new File(target, 'resources.ap_').path,
           '-S', new File(project.basedir, 'src/main/res').path]
resDirs.each { cmd += ['-S', it.path] }
cmd += ['--extra-packages', packages.unique().join(':')]
def proc = cmd.execute()
proc.consumeProcessOutput(System.out, System.err)
if (proc.waitFor() != 0) throw new IllegalStateException('aapt failed: ' + cmd.join(' '))

def config = new File(target, 'test-classes/com/android/tools/test_config.properties')
config.parentFile.mkdirs()
config.text = """android_merged_manifest=${new File(project.basedir, 'src/main/AndroidManifest.xml').absolutePath}
android_resource_apk=${new File(target, 'resources.ap_').absolutePath}
android_custom_package=com.jalrolix.timer
"""

// kotlin-android-extensions is built for the shaded compiler; kotlin-maven-plugin runs the plain one
def extensions = new File(session.localRepository.basedir,
        "org/jetbrains/kotlin/kotlin-android-extensions/${project.properties['kotlin.version']}/kotlin-android-extensions-${project.properties['kotlin.version']}.jar")
def rules = new File(target, 'plugins/jarjar.rules')
rules.parentFile.mkdirs()
rules.text = 'rule org.jetbrains.kotlin.com.intellij.** com.intellij.@1\n'
new org.pantsbuild.jarjar.Main().process(rules, extensions, new File(target, 'plugins/android-extensions.jar'))
